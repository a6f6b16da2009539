/*
 * Acts as the game under Robolectric with native graphics. It starts the local ad and suggestion
 * servers, opens DalleroUnity as Unity's screen, then goes through each plug-in in turn: Dallero
 * image, video and interstitial ads, the video suggestion flow, the vote page, AdPlay and the
 * timer service. Robolectric doesn't open started activities on its own, so each screen the
 * plug-ins start is taken from the started intents and opened by hand, and the player's taps are
 * made with performClick. say first prints any new UnityPlayer log messages, so the output shows
 * each call alongside the messages Unity received. The class makes no assertions of its own.
 */
package example;

import static com.dallero.sdk.AdSdkTestBase.await;
import static com.dallero.sdk.AdSdkTestBase.find;
import static com.dallero.sdk.AdSdkTestBase.findWhere;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.Obnerel.UtilityPlugin.VoteToApp;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ui.ad.AdContentView;
import com.dallero.sdk.ui.video.VideoAdView;
import com.dallero.unitysdk.DalleroUnity;
import com.dallero.sdk.storage.PreferenceStore;
import com.talvedor.tools.Reciver;
import com.talvedor.tools.Services;
import com.unity3d.player.UnityPlayer;

import ir.garnoRen.Unity.UniyInterface;
import ir.tapsell.tapsellvideosdk.DirectAdMiddleActivity;
import ir.tapsell.tapsellvideosdk.Router;
import ir.tapsell.tapsellvideosdk.VideoPage;
import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;
import ir.tapsell.tapsellvideosdk.utils.DrawableResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import standin.AdServer;
import standin.SuggestionServer;

/**
 * Plays Unity's part, as a game would, against the server stand-ins on this machine: it calls the
 * plug-ins' bridges, opens each screen they start and makes the player's taps. It prints each
 * call, each screen and every message the plug-ins send to Unity. Not part of the test run:
 * mvn -q test -Dtest=UnityGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityGame {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity unity;
    /**
     * Count of UnityPlayer log messages already printed, so each message is printed only once.
     */
    private int messagesShown;

    private void say(String line) {
        // Printing the pending messages first puts each Unity message before the step that follows
        // it.
        showUnityMessages();
        System.out.println(line);
    }

    private void showUnityMessages() {
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnityPlayer");
        // Runs from the count already printed up to the log's current size, advancing the counter
        // as it goes.
        for (; messagesShown < messages.size(); messagesShown++) {
            System.out.println("    Unity <- " + messages.get(messagesShown).msg);
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        say("  screen opened: " + screen.getSimpleName());
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The next screen of that class the plug-ins start; other intents (e.g. permission requests) are passed over. */
    private Intent nextScreen(Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand back the intent it matched. Each poll consumes
        // one started intent, so an intent for any other screen is dropped and can't be read
        // again.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }

    private void waitForMessages(int count) {
        // The log is never cleared here, so count is a total since the run began, not a number of
        // new messages.
        await(() -> ShadowLog.getLogsForTag("UnityPlayer").size() >= count);
    }

    @Test
    public void play() throws Exception {
        AdServer adServer = new AdServer("publisher-token");
        // start returns the address the server listens on, which is kept in a system property for
        // the rest of the run.
        System.setProperty("dallero.server", adServer.start());
        SuggestionServer suggestionServer = new SuggestionServer();
        System.setProperty("videoads.server", suggestionServer.start());
        say("ad server stand-in at " + System.getProperty("dallero.server")
                + ", suggestion server stand-in at " + System.getProperty("videoads.server"));
        // The opened DalleroUnity activity is the screen passed to the plug-ins and the one
        // checked for the screens they start.
        unity = open(DalleroUnity.class, new Intent(app, DalleroUnity.class)).get();

        playAds();
        playVideoSuggestion();
        say("VoteToApp.OpenVotePage(market://details?id=com.talvedor.tools, com.example.store)");
        VoteToApp.OpenVotePage("market://details?id=com.talvedor.tools", "com.example.store", unity);
        say("  started: " + shadowOf(unity).getNextStartedActivity());
        playAdPlay();
        playTimers();
        say("done");
        adServer.stop();
        suggestionServer.stop();
    }

    private void playAds() {
        say("DalleroUnity.setTestEnable(true)");
        DalleroUnity.setTestEnable(true);
        say("DalleroUnity.initialize(publisher-token)");
        DalleroUnity.initialize("publisher-token");
        // Waits until the stored device id is no longer -1.
        await(() -> PreferenceStore.getDeviceId(unity) != -1);
        say("DalleroUnity.setAdShowInterval(2)");
        DalleroUnity.setAdShowInterval(2);
        say("DalleroUnity.isAdAvailable(AdsManager, OnAdAvailable, 1)");
        DalleroUnity.isAdAvailable("AdsManager", "OnAdAvailable", 1);
        // The first UnityPlayer message of the run is the reply to isAdAvailable.
        waitForMessages(1);

        say("DalleroUnity.showAd(AdsManager, OnShowAd, 1, true): an image ad");
        DalleroUnity.showAd("AdsManager", "OnShowAd", 1, true);
        ADView imageAd = open(ADView.class, nextScreen(ADView.class)).get();
        // The picture is reached through the ad's content view, and the tap waits until the
        // picture is enabled.
        ImageView picture = find(imageAd.getWindow().getDecorView(), AdContentView.class).getADImage().getAdImage();
        await(() -> picture.isEnabled());
        say("  the player taps the ad's picture");
        picture.performClick();
        say("  started: " + shadowOf(imageAd).getNextStartedActivity());
        // Three messages in all means two more have arrived from showing and tapping the image ad.
        waitForMessages(3);

        say("DalleroUnity.showAd(AdsManager, OnShowAd, 2, true): a video ad");
        // Robolectric's MediaPlayer needs to be told about a source before it can play it. This
        // registers the ad video at 4000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("dallero.server") + "/video/ad102.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        DalleroUnity.showAd("AdsManager", "OnShowAd", 2, true);
        ADView videoAd = open(ADView.class, nextScreen(ADView.class)).get();
        VideoAdView video = find(videoAd.getWindow().getDecorView(), VideoAdView.class);
        // The surface callback is called by hand because Robolectric creates no real surface.
        video.surfaceCreated(find(video, SurfaceView.class).getHolder());
        say("  the video plays for 4 s");
        // Running the main looper for 4.5 s lets the 4-second video reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        say("  the player closes the after-video panel");
        // The close control is taken as the first child of the content view's first child, so this
        // step depends on that layout.
        ViewGroup header = (ViewGroup) find(videoAd.getWindow().getDecorView(), AdContentView.class).getChildAt(0);
        header.getChildAt(0).performClick();
        waitForMessages(5);

        // Two calls in a row show what showInterstitialAd returns on each, with the ad show
        // interval of 2 set earlier.
        for (int call = 1; call <= 2; call++) {
            say("DalleroUnity.showInterstitialAd(AdsManager, OnInterstitial, 1, true)");
            say("  returns " + DalleroUnity.showInterstitialAd("AdsManager", "OnInterstitial", 1, true));
        }
        // The interstitial's screen is only looked for here; it is never opened.
        say("  started: " + nextScreen(ADView.class));
    }

    /**
     * The Unity activity starts Router for a result, Router starts DirectAdMiddleActivity for a
     * result, and that screen starts VideoPage. Results are handed back by hand because
     * Robolectric does not return them.
     */
    private void playVideoSuggestion() {
        say("DeveloperInterface.getInstance().init(developer-key)");
        DeveloperInterface.getInstance().init("developer-key");
        say("DeveloperInterface.getInstance().checkCtaAvailability(5, 3)");
        // Counting first lets the wait ask for one message beyond those already logged.
        int before = ShadowLog.getLogsForTag("UnityPlayer").size();
        DeveloperInterface.getInstance().checkCtaAvailability(5, 3);
        waitForMessages(before + 1);

        say("DeveloperInterface.getInstance().showNewVideo(0, 3)");
        DeveloperInterface.getInstance().showNewVideo(0, 3);
        ActivityController<Router> router = open(Router.class, shadowOf(unity).getNextStartedActivityForResult().intent);
        Intent toMiddle = shadowOf(router.get()).getNextStartedActivityForResult().intent;
        ActivityController<DirectAdMiddleActivity> middle = open(DirectAdMiddleActivity.class, toMiddle);
        Intent toVideo = nextScreen(VideoPage.class);
        // The middle screen is paused and stopped, as Android would do while VideoPage covers it.
        middle.pause().stop();
        VideoPage page = open(VideoPage.class, toVideo).get();
        VideoView videoView = find(page.getWindow().getDecorView(), VideoView.class);
        say("  the video is prepared and plays to its end");
        // The prepared and completion callbacks are invoked directly with null players, since
        // Robolectric's VideoView plays nothing.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        say("  the player closes the end card");
        // The end card's close button is recognised by the identity of its bitmap with
        // DrawableResources.endCardCloseBitmap.
        findWhere(page.getWindow().getDecorView(), ImageButton.class,
                button -> ((BitmapDrawable) button.getDrawable()).getBitmap() == DrawableResources.endCardCloseBitmap)
                .performClick();
        say("  back in DirectAdMiddleActivity");
        // Resuming the middle screen after VideoPage closes is what lets it finish with its
        // result.
        middle.start().resume();
        await(() -> middle.get().isFinishing());
        ShadowActivity finished = shadowOf(middle.get());
        // Passes the middle screen's result code and data to Router, as Android would when that
        // screen finishes.
        shadowOf(router.get()).receiveResult(toMiddle, finished.getResultCode(), finished.getResultIntent());
    }

    private void playAdPlay() {
        say("UniyInterface.init(activity, app-id, developer-id)");
        UniyInterface.init(unity, "app-id", "developer-id");
        say("UniyInterface.checkAdAvailability(true)");
        say("  returns " + UniyInterface.checkAdAvailability(true));
        say("UniyInterface.showAd(true)");
        UniyInterface.showAd(true);
    }

    private void playTimers() throws Exception {
        say("startService(Services: localTime 3, globalTime 4, titles)");
        // Same extras as ServicesTest's start, but without the content titles.
        Intent start = new Intent(app, Services.class).putExtra("packageName", app.getPackageName())
                .putExtra("localTimeNotifiTitle", "Chest ready").putExtra("globalTimeNotifiTitle", "Come back")
                .putExtra("startLocal", 1).putExtra("localTime", 3).putExtra("startGlobal", 1).putExtra("globalTime", 4);
        unity.startService(start);
        // Robolectric keeps one Reciver for the whole run; Android makes one for each broadcast.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof Reciver) {
                // Unregistering stops Robolectric from delivering broadcasts to its one long-lived
                // instance, so the loop below can hand each broadcast to a new Reciver.
                app.unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
        // The service is built from the intent that unity.startService recorded.
        ServiceController<Services> service = Robolectric.buildService(Services.class, shadowOf(app).getNextStartedService()).create();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int broadcastsSeen = 0;
        // Five ticks. Before the third, currentActivity is cleared, so the later ticks run with no
        // activity to send messages to.
        for (int tick = 1; tick <= 5; tick++) {
            if (tick == 3) {
                say("  the player leaves the game");
                UnityPlayer.currentActivity = null;
            }
            // Each tick's number is used as its startId.
            service.startCommand(0, tick);
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // Hands each new broadcast to a fresh Reciver, counting how many have been delivered.
            for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
                BroadcastReceiver receiver = new Reciver();
                receiver.onReceive(app, broadcasts.get(broadcastsSeen));
            }
            for (Notification shown : shadowOf(notifications).getAllNotifications()) {
                say("  notification: " + shown.extras.getString(Notification.EXTRA_TITLE));
            }
            // Cancelling after printing means each tick prints only the notifications it posted.
            notifications.cancelAll();
            say("  the alarm fires (every " + shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs() + " ms)");
            // The alarm's PendingIntent starts the service again, and that intent is used for the
            // next startCommand.
            shadowOf(alarms).peekNextScheduledAlarm().operation.send();
            service.withIntent(shadowOf(app).getNextStartedService());
        }
        // The activity is set again so that GetLocalTimerValue's answer reaches Unity and gets
        // printed.
        UnityPlayer.currentActivity = unity;
        say("Services.GetLocalTimerValue()");
        service.get().GetLocalTimerValue();
        showUnityMessages();
    }
}
