/*
 * Follows DeveloperInterface.showNewVideo from Unity's call to the TapsellObject.notifyVideo
 * message. Unity's activity starts Router for a result, Router starts DirectAdMiddleActivity for a
 * result, and that screen asks the server for a suggestion and may start VideoPage. Robolectric
 * neither opens started activities nor returns their results, so each screen is built from the
 * intent its parent started, and the middle screen's result is fed back to Router by hand. The
 * tests check the requests the server received, the alwaysOks list in shared preferences and the
 * last message Unity gets.
 */
package ir.tapsell.tapsellvideosdk;

import static com.dallero.sdk.AdSdkTestBase.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.dallero.sdk.AdSdkTestBase;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;
import ir.tapsell.tapsellvideosdk.utils.DrawableResources;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

public class ShowNewVideoTest extends VideoSdkTestBase {

    /**
     * These three fields are set by showNewVideo and read by resultSentToUnity, so in each test
     * the first must run before the second.
     */
    private ActivityController<Router> router;
    private Intent routerToMiddle;
    private ActivityController<DirectAdMiddleActivity> middle;

    /** Unity's call, then Router and DirectAdMiddleActivity launched from the intents they start. */
    private void showNewVideo(int minAward, int type) {
        DeveloperInterface.getInstance().init("developer-key-1");
        DeveloperInterface.getInstance().showNewVideo(minAward, type);
        ShadowActivity.IntentForResult toRouter = shadowOf(unity).getNextStartedActivityForResult();
        // Router must be started with DeveloperInterface's request code.
        assertEquals(DeveloperInterface.TAPSELL_DIRECT_ADD_REQUEST_CODE, toRouter.requestCode);
        router = Robolectric.buildActivity(Router.class, toRouter.intent).setup();
        routerToMiddle = shadowOf(router.get()).getNextStartedActivityForResult().intent;
        middle = Robolectric.buildActivity(DirectAdMiddleActivity.class, routerToMiddle).setup();
    }

    /** Hands the finished middle activity's result back to Router, as Android does. */
    private String resultSentToUnity() {
        assertTrue(middle.get().isFinishing());
        ShadowActivity shadow = shadowOf(middle.get());
        shadowOf(router.get()).receiveResult(routerToMiddle, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(router.get().isFinishing());
        List<String> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void aWatchedVideoBringsItsRewardBackToUnity() {
        showNewVideo(0, 3);
        Intent[] toVideo = new Intent[1];
        // Polls until the middle screen has started an activity, which is the VideoPage intent.
        await(() -> (toVideo[0] = shadowOf(middle.get()).getNextStartedActivity()) != null);
        // The first suggestion request carries requestType "4".
        assertEquals("4", server.received("api/v1/suggestions/").get(0).get("requestType"));
        // Paused and stopped as if covered by VideoPage, so that resuming it below acts as coming
        // back.
        middle.pause().stop();

        ActivityController<VideoPage> page = Robolectric.buildActivity(VideoPage.class, toVideo[0]).setup();
        shadowOf(page.get().videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(page.get().videoView).getOnCompletionListener().onCompletion(null);
        // A completed video adds one entry to alwaysOks, and the entry is gone again once the
        // award is claimed.
        assertEquals(1, SharedPrefrencesHandler.getInstance(unity).getAlwaysOks().size());
        find(page.get(), DrawableResources.endCardCloseBitmap).performClick();
        assertTrue(page.get().isFinishing());

        middle.start().resume();
        await(() -> middle.get().isFinishing());
        Map<String, Object> awardRequest = server.received("api/v1/suggestions/").get(1);
        // Coming back sends a second request with requestType "3" and toGetAward true.
        assertEquals("3", awardRequest.get("requestType"));
        assertEquals(true, awardRequest.get("toGetAward"));
        assertEquals("TapsellObject.notifyVideo(tt20)", resultSentToUnity());
        assertEquals(0, SharedPrefrencesHandler.getInstance(unity).getAlwaysOks().size());
    }

    @Test
    public void noSuggestionAFailureOrBackEachReachUnity() {
        // An empty catalogue, a server error and a back press each end the middle screen without a
        // video. The first gives tf0 and the other two give ff0.
        server.catalogue().clear();
        showNewVideo(5, 3);
        await(() -> middle.get().isFinishing());
        assertEquals("TapsellObject.notifyVideo(tf0)", resultSentToUnity());

        // failWith makes the server answer with 500, and setting it back to 0 restores normal
        // answers.
        server.failWith = 500;
        showNewVideo(5, 3);
        await(() -> middle.get().isFinishing());
        assertEquals("TapsellObject.notifyVideo(ff0)", resultSentToUnity());

        server.failWith = 0;
        showNewVideo(0, 0);
        middle.get().onBackPressed();
        assertEquals("TapsellObject.notifyVideo(ff0)", resultSentToUnity());
    }

    /** The image button showing the given art. */
    static ImageButton find(Activity activity, Bitmap art) {
        return AdSdkTestBase.findWhere(activity.getWindow().getDecorView(), ImageButton.class,
                button -> button.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) button.getDrawable()).getBitmap() == art);
    }
}
