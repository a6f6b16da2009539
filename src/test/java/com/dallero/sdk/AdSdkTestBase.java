package com.dallero.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.Dallero;
import com.dallero.sdk.storage.PreferenceStore;
import com.dallero.sdk.storage.ResourceFiles;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.AdServer;

/**
 * Starts the ad server stand-in on this machine, points the SDK at it and gives the Unity activity
 * the SDK runs in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdSdkTestBase {

    protected static final String TOKEN = "publisher-token";

    protected AdServer server;
    protected Activity unity;
    /**
     * Copy-on-write, because background threads can add results while the test thread reads them.
     */
    protected final List<ADResultListener.ADResult> results = new CopyOnWriteArrayList<>();
    protected final ADResultListener listener = results::add;

    @Before
    public void startServer() throws Exception {
        server = new AdServer(TOKEN);
        // The SDK reads its server address from this property, and each test gets a fresh server.
        System.setProperty("dallero.server", server.start());
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void initialize(String token) {
        Dallero.initialize(unity, token);
        // Initialization finishes in the background. It is done once a device id is stored (-1
        // means none yet) and the resource zip exists.
        await(() -> PreferenceStore.getDeviceId(unity) != -1 && ResourceFiles.hasResourceZip(unity));
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void await(BooleanSupplier condition) {
        // A 10 second limit, so a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets callbacks posted to the main thread run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets background tasks progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** What the SDKs sent to Unity, as "object.method(message)". */
    public static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The first view of the given class below root. */
    public static <T extends View> T find(View root, Class<T> type) {
        return findWhere(root, type, view -> true);
    }

    /** The first view of the given class below root that passes the test. */
    public static <T extends View> T findWhere(View root, Class<T> type, Predicate<T> test) {
        // Depth first, parent before children; null when no view matches.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findWhere(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
