/*
 * Drives DeveloperInterface against the SuggestionServer started by the base class, covering init
 * with a developer key and checkCtaAvailability with its cache and expiry. Each test calls the
 * SDK, then waits with await for the asynchronous result, which is a stored preference or a Unity
 * message. It then inspects the preferences and the requests the server recorded.
 */
package ir.tapsell.tapsellvideosdk.developer;

import static com.dallero.sdk.AdSdkTestBase.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ir.tapsell.tapsellvideosdk.VideoSdkTestBase;
import ir.tapsell.tapsellvideosdk.services.models.db.CtaAvailabilityState;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class DeveloperInterfaceTest extends VideoSdkTestBase {

    @Test
    public void initStoresTheKeyAndTheAcceptedPhoneStateReport() {
        DeveloperInterface.getInstance().init("developer-key-1");
        SharedPrefrencesHandler prefs = SharedPrefrencesHandler.getInstance(unity);
        // The report is sent in the background, so the other preferences are read only once the
        // packages report has been stored.
        await(() -> prefs.getLastSentPackagesInfo() != null);

        assertEquals("developer-key-1", prefs.getDeveloperKey());
        assertTrue(prefs.getIsDirect());
        assertTrue(prefs.getLastInfoReportDate() > 0);
        // received gives the JSON bodies in arrival order, with the request headers lower-cased
        // under "headers", so get(0) is the first phone-state report.
        Map<String, Object> report = server.received("api/v1/phonestate/").get(0);
        Map<?, ?> phoneState = (Map<?, ?>) report.get("phoneState");
        assertTrue(((List<?>) phoneState.get("installedPackages")).contains("com.talvedor.tools"));
        assertEquals("developer-key-1", ((Map<?, ?>) report.get("headers")).get("developer-key"));
    }

    @Test
    public void availabilityIsAskedOnceThenAnsweredFromTheCache() {
        DeveloperInterface.getInstance().checkCtaAvailability(5, 31);
        await(() -> unityMessages().contains("TapsellObject.notifyCtaAvailability(tt531)"));
        // Gson keeps a JSON string as a String, so this checks that requestType was sent as the
        // string "2", the form SuggestionServer compares against.
        assertEquals("2", server.received("api/v1/suggestions/").get(0).get("requestType"));

        // An identical second check inside the validity period must be answered from the cache:
        // the same message is repeated and no second request is sent.
        DeveloperInterface.getInstance().checkCtaAvailability(5, 31);
        List<String> messages = unityMessages();
        assertEquals("TapsellObject.notifyCtaAvailability(tt531)", messages.get(messages.size() - 1));
        // One message from the first check plus the repeat from the cache.
        assertEquals(2, messages.size());
        assertEquals(1, server.received("api/v1/suggestions/").size());
    }

    @Test
    public void anExpiredAnswerIsAskedAgainAndAFailureSaysSo() {
        DeveloperInterface.getInstance().checkCtaAvailability(0, 7);
        await(() -> unityMessages().contains("TapsellObject.notifyCtaAvailability(tf7)"));

        // A validity of -1 makes the stored answer count as expired, so the next check must go to
        // the server. The old value is restored in finally because the field is static and would
        // otherwise leak into later tests.
        long validity = CtaAvailabilityState.validityDuration;
        CtaAvailabilityState.validityDuration = -1;
        // With failWith set, SuggestionServer still records each request but answers it with
        // status 500 and an empty body.
        server.failWith = 500;
        try {
            DeveloperInterface.getInstance().checkCtaAvailability(1, 3);
            await(() -> unityMessages().contains("TapsellObject.notifyCtaAvailability(ff103)"));
        } finally {
            CtaAvailabilityState.validityDuration = validity;
        }
        // Two suggestion requests were made: the first check and the retry after expiry that
        // failed.
        assertEquals(2, server.received("api/v1/suggestions/").size());
        assertNull(SharedPrefrencesHandler.getInstance(unity).getCtaAvailabilityState());
    }
}
