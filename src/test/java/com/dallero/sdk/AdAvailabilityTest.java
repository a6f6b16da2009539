/*
 * Tests Dallero.hasAvailableAd against the local ad server that AdSdkTestBase starts. An ad that
 * is found is cached in AdDatabase, so a second query is answered without a new request. Server
 * codes become listener results. A missing registration, network or server gives internalError or
 * noInternetAccess, and bad arguments throw IllegalArgumentException. Results land in the shared
 * list, and await runs the main looper until the expected count arrives.
 */
package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.ADView.Dallero;
import com.dallero.sdk.storage.AdDatabase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AdAvailabilityTest extends AdSdkTestBase {

    @Test
    public void anAvailableAdIsFetchedCachedAndThenAnsweredAtOnce() {
        initialize(TOKEN);
        Dallero.setTestEnable(unity, true);

        Dallero.hasAvailableAd(unity, 0, listener);
        // The answer arrives asynchronously, so the test runs the main looper until the listener
        // has been called.
        await(() -> !results.isEmpty());

        assertEquals(Collections.singletonList(ADResult.adAvailable), results);
        // Ad 101 is the type-0 entry in the server's catalogue. Finding it in the database shows
        // the answer was cached.
        assertEquals(101, new AdDatabase(unity).findAdvertisementByType(0).getId());
        // isTestMode follows setTestEnable. The next test, which never enables test mode, sees
        // "false".
        assertEquals("true", server.received("api/getad").get(0).get("isTestMode"));

        Dallero.hasAvailableAd(unity, 0, listener);
        await(() -> results.size() == 2);
        assertEquals(ADResult.adAvailable, results.get(1));
        // There is still only one getad request, so the second answer came from the cache.
        assertEquals(1, server.received("api/getad").size());
    }

    @Test
    public void serverCodesGiveTheirResults() {
        // A token the server does not know gives badTokenUsed.
        initialize("unknown-token");
        Dallero.hasAvailableAd(unity, 0, listener);
        await(() -> results.size() == 1);
        assertEquals("false", server.received("api/getad").get(0).get("isTestMode"));

        initialize(TOKEN);
        // Removing catalogue entry 0 leaves the type-0 query with nothing, which gives
        // noAdAvailable. The former entry 1 becomes entry 0.
        server.catalogue().remove(0);
        Dallero.hasAvailableAd(unity, 0, listener);
        await(() -> results.size() == 2);

        // That entry now serves the type-1 query, so marking it not ready gives noAdReady.
        server.catalogue().get(0).ready = false;
        Dallero.hasAvailableAd(unity, 1, listener);
        await(() -> results.size() == 3);

        assertEquals(Arrays.asList(ADResult.badTokenUsed, ADResult.noAdAvailable, ADResult.noAdReady), results);
    }

    @Test
    public void withoutRegistrationOrInternetTheListenerIsToldWhy() {
        // Before initialize there is no registration, so internalError is delivered at once and
        // the assertion needs no await.
        Dallero.hasAvailableAd(unity, 0, listener);
        assertEquals(ADResult.internalError, results.get(0));

        initialize(TOKEN);
        ConnectivityManager connectivity = (ConnectivityManager) unity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network is saved first so it can be restored. With no active network, the
        // result is noInternetAccess.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Dallero.hasAvailableAd(unity, 0, listener);
        await(() -> results.size() == 2);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A 503 from the server is also reported as noInternetAccess.
        server.failWith = 503;
        Dallero.hasAvailableAd(unity, 0, listener);
        await(() -> results.size() == 3);

        // Nothing listens on port 1 of the loopback address, so the request fails and again gives
        // noInternetAccess.
        System.setProperty("dallero.server", "http://127.0.0.1:1");
        Dallero.hasAvailableAd(unity, 0, listener);
        await(() -> results.size() == 4);

        assertEquals(Arrays.asList(ADResult.internalError, ADResult.noInternetAccess, ADResult.noInternetAccess,
                ADResult.noInternetAccess), results);
    }

    @Test
    public void badInputsAreRefused() {
        // An empty token, a null activity, ad type 2, a null activity for the query and a null
        // listener are each rejected.
        assertThrows(IllegalArgumentException.class, () -> Dallero.initialize(unity, ""));
        assertThrows(IllegalArgumentException.class, () -> Dallero.initialize(null, TOKEN));
        assertThrows(IllegalArgumentException.class, () -> Dallero.hasAvailableAd(unity, 2, listener));
        assertThrows(IllegalArgumentException.class, () -> Dallero.hasAvailableAd(null, 0, listener));
        assertThrows(IllegalArgumentException.class, () -> Dallero.hasAvailableAd(unity, 0, null));
    }
}
