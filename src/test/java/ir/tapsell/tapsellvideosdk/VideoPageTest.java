/*
 * Tests VideoPage on its own. The page is opened on a suggestion fetched through TapsellServices
 * from the test server, with its video already prepared. The tests drive the VideoView through its
 * listeners and seekTo, run the main looper so delayed work can happen, and check the end card,
 * the skip button, the volume toggle, and what the page sends to the server or starts. A type-31
 * suggestion switches the end card to a WebView.
 */
package ir.tapsell.tapsellvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dallero.sdk.AdSdkTestBase;

import ir.tapsell.tapsellvideosdk.services.TapsellServices;
import ir.tapsell.tapsellvideosdk.services.models.SuggestedCallToActionsItem;
import ir.tapsell.tapsellvideosdk.styledview.StyledTextView;
import ir.tapsell.tapsellvideosdk.utils.DrawableResources;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import standin.SuggestionServer;

public class VideoPageTest extends VideoSdkTestBase {

    /**
     * Controller of the last page opened, kept so tests can pause, stop and restart it.
     */
    private ActivityController<VideoPage> page;

    /** Opens VideoPage on the server's suggestion of the given type, its video prepared. */
    private VideoPage open(int type) {
        // The developer key set here becomes the developerAppId that the call-to-action request
        // carries.
        SharedPrefrencesHandler.getInstance(unity).setDeveloperKey("developer-key-1");
        Object[] suggestion = new Object[1];
        // requestSuggestions answers through a callback. The one-element array carries its data
        // out of the lambda, and await polls until the data arrives.
        TapsellServices.getInstance().requestSuggestions(null, unity, null, "4", type,
                (ok, code, data, coins, award) -> suggestion[0] = data);
        await(() -> suggestion[0] != null);
        // The suggestion reaches VideoPage as the "suggestion" extra, cast to
        // SuggestedCallToActionsItem.
        Intent intent = new Intent(unity, VideoPage.class).putExtra("suggestion", (SuggestedCallToActionsItem) suggestion[0]);
        page = Robolectric.buildActivity(VideoPage.class, intent).setup();
        // Prepared is invoked by hand because Robolectric's VideoView does not prepare media.
        shadowOf(page.get().videoView).getOnPreparedListener().onPrepared(null);
        return page.get();
    }

    @Test
    public void theEndCardClickPostsTheCallToActionAndOpensTheLink() {
        VideoPage video = open(3);
        // The StyledTextView found in the page holds the suggestion's title from the server.
        assertEquals("Space Race", AdSdkTestBase.find(video.getWindow().getDecorView(), StyledTextView.class).getText().toString());
        shadowOf(video.videoView).getOnCompletionListener().onCompletion(null);

        // The end card is the close button's parent, and its own parent is the container shown
        // when the video completes.
        View endCard = (View) ShowNewVideoTest.find(video, DrawableResources.endCardCloseBitmap).getParent();
        assertEquals(View.VISIBLE, ((View) endCard.getParent()).getVisibility());
        endCard.performClick();
        // await polls because the post need not be sent by the time performClick returns.
        await(() -> server.received("api/v1/calltoaction/").size() == 1);

        Map<String, Object> callToAction = server.received("api/v1/calltoaction/").get(0);
        assertEquals("2f0d6c3e-55a1-4c3b-9e0a-6b1f3a9d7c11", callToAction.get("suggestionId"));
        assertEquals("2f0d6c3e", callToAction.get("callToActionId"));
        assertEquals("developer-key-1", callToAction.get("developerAppId"));
        Intent link = shadowOf(video).getNextStartedActivity();
        assertEquals("https://spacerace.example/", link.getDataString());
        // Returning from the opened link finishes the page.
        shadowOf(video).receiveResult(link, 0, null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void skipAppearsAfterTheGivenSecondsAndTheVolumeIsRemembered() {
        AudioManager audio = (AudioManager) unity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set before opening, so the page has a non-zero level to remember and
        // restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        VideoPage video = open(3);
        ImageButton skip = ShowNewVideoTest.find(video, DrawableResources.skipBitmap);

        // With 2 s played and the looper run for 5 s, skip is still hidden. At 3 s it shows, so
        // this suggestion's skip delay lies between the two.
        video.videoView.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, skip.getVisibility());
        video.videoView.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, skip.getVisibility());
        // By this point one alwaysOks entry has been stored.
        assertEquals(1, SharedPrefrencesHandler.getInstance(unity).getAlwaysOks().size());

        ImageButton volume = find(video, DrawableResources.volumeOnDrawable);
        // The first tap sets music volume to 0 and swaps in volumeOffDrawable. The second tap puts
        // back the 7 the page remembered.
        volume.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(DrawableResources.volumeOffDrawable, volume.getDrawable());
        volume.performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void comingBackToTheVideoPlaysOnAndTheSkipTimerRuns() {
        VideoPage video = open(3);
        // Stopping the page pauses the video, and restart then resume starts it again.
        page.pause().stop();
        assertFalse(video.videoView.isPlaying());

        page.restart().resume();
        assertTrue(video.videoView.isPlaying());
        // The skip timer still counts after coming back: at 3 s skip shows, as in the test above.
        video.videoView.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, ShowNewVideoTest.find(video, DrawableResources.skipBitmap).getVisibility());
    }

    @Test
    public void anEndCardWithoutAnActionUrlIgnoresTheTap() {
        // Adds a type-7 suggestion that has no action address.
        server.catalogue().add(new SuggestionServer.Suggestion("5c1d2e3f-4a5b-4c6d-8e7f-9a0b1c2d3e4f", 7, "Quiz", 5, "", "", 1));
        VideoPage video = open(7);
        video.videoView.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Skip is tapped to reach the end card without completing the video.
        ShowNewVideoTest.find(video, DrawableResources.skipBitmap).performClick();

        ((View) ShowNewVideoTest.find(video, DrawableResources.endCardCloseBitmap).getParent()).performClick();
        // The tap neither starts an activity nor posts a call to action.
        assertEquals(null, shadowOf(video).getNextStartedActivity());
        assertEquals(0, server.received("api/v1/calltoaction/").size());
    }

    @Test
    public void aWebViewEndCardLoadsItsPage() {
        // The end card of a type-31 suggestion is a WebView, which loads its page when the video
        // completes.
        VideoPage video = open(31);
        shadowOf(video.videoView).getOnCompletionListener().onCompletion(null);

        WebView web = AdSdkTestBase.find(video.getWindow().getDecorView(), WebView.class);
        assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://farmdays.example/", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Matches buttons by drawable identity, unlike ShowNewVideoTest.find, which compares bitmaps.
     */
    private static ImageButton find(VideoPage video, Object drawable) {
        return AdSdkTestBase.findWhere(video.getWindow().getDecorView(), ImageButton.class,
                button -> button.getDrawable() == drawable);
    }
}
