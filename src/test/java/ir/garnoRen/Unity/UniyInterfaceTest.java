/*
 * Initialises UniyInterface with a Unity activity and checks which adPlay messages reach Unity,
 * and in what order, before and after the main looper runs.
 */
package ir.garnoRen.Unity;

import static com.dallero.sdk.AdSdkTestBase.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UniyInterfaceTest {

    @Test
    public void theAdPlayEventsReachUnitysAdPlayObject() throws Exception {
        UniyInterface.init(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), "app-id", "developer-id");

        UniyInterface.checkAdAvailability(true);
        // showAd runs on a separate thread. After join, only the availability message has arrived.
        Thread game = new Thread(() -> UniyInterface.showAd(true));
        game.start();
        game.join();
        assertEquals(Collections.singletonList("adPlay.onAdAvailable(true)"), unityMessages());
        // After the looper runs and showFullscreenBannerAd is called, two completions follow:
        // true, then false.
        shadowOf(Looper.getMainLooper()).idle();
        UniyInterface.showFullscreenBannerAd();

        assertEquals(Arrays.asList("adPlay.onAdAvailable(true)", "adPlay.onAdComplete(true)", "adPlay.onAdComplete(false)"),
                unityMessages());
    }
}
