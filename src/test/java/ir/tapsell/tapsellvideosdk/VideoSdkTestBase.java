/*
 * Each test first clears the SDK's static fields, before anything can create an instance. It then
 * starts the server, publishes its address and builds the Unity activity last. After the test the
 * server is stopped, so every test gets its own port and its own recorded requests.
 */
package ir.tapsell.tapsellvideosdk;

import android.app.Activity;

import com.dallero.sdk.AdSdkTestBase;
import com.unity3d.player.UnityPlayerActivity;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;
import ir.tapsell.tapsellvideosdk.threads.ParallelJobsCheckerThread;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.SuggestionServer;

/**
 * Starts the suggestion server stand-in on this machine, points the SDK at it and gives the Unity
 * activity; the SDK's singletons start afresh, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoSdkTestBase {

    protected SuggestionServer server;
    protected Activity unity;

    @Before
    public void startServer() throws Exception {
        reset(SharedPrefrencesHandler.class, "_instance", null);
        reset(DeveloperInterface.class, "_instance", null);
        // Reset to 0 so that a check time recorded by an earlier test does not carry over.
        reset(ParallelJobsCheckerThread.class, "lastCheckTime", 0L);
        server = new SuggestionServer();
        // start() returns a base address whose port the OS picks, so the property changes with
        // every test and is set before any SDK code runs.
        System.setProperty("videoads.server", server.start());
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a static field whatever its access modifier. The null target works only for a static
     * field, and a misspelled name throws NoSuchFieldException, which fails the setup.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void await(BooleanSupplier condition) {
        AdSdkTestBase.await(condition);
    }
}
