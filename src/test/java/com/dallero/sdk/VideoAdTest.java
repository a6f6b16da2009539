/*
 * Tests the video ad screen. startVideo has Robolectric's media player treat the ad's video as 4 s
 * long and shows the type-1 ad. It then builds ADView from the started intent and signals the
 * surface, as Android would, so playback starts. playFor advances the main looper clock in 0.5 s
 * steps. The tests cover playing to the end, closing early while muted, recreating the activity
 * and turning the screen.
 */
package com.dallero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.SurfaceView;

import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ADView.Dallero;
import com.dallero.sdk.ui.ad.AdOverlayView;
import com.dallero.sdk.ui.video.PlayerOverlay;
import com.dallero.sdk.ui.video.VideoAdView;
import com.dallero.sdk.util.StateStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAdTest extends AdSdkTestBase {

    private Intent started;
    private ActivityController<ADView> controller;
    private VideoAdView videoView;

    /** Shows the catalogue's video ad, 4 s long, and starts it as Android does once the surface exists. */
    private void startVideo() {
        initialize(TOKEN);
        // Without registered media info the shadow player would not know this file.
        // MediaInfo(4000, 0) gives a 4 s duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("dallero.server") + "/video/ad102.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        Dallero.showAd(unity, 1, true, listener);
        await(() -> (started = shadowOf(unity).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(ADView.class, started).setup();
        videoView = find(controller.get().getWindow().getDecorView(), VideoAdView.class);
        SurfaceView surface = find(videoView, SurfaceView.class);
        // Robolectric does not create the surface itself, so surfaceCreated is called directly.
        videoView.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videoView.getMediaPlayer().isPlaying());
    }

    /**
     * Steps of 500 ms let periodic progress callbacks run between steps. Values below 500 advance
     * nothing, and any remainder beyond a multiple of 500 is dropped, so 1500 gives three steps.
     */
    private void playFor(int millis) {
        for (int i = 0; i < millis / 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void theVideoPlaysToItsEndAndTheAfterVideoPanelFollows() {
        startVideo();

        // 4500 ms runs past the 4 s end of the video.
        playFor(4500);

        // The 75 % view flag is set by the end.
        assertEquals(1, StateStore.getAdView75(unity));
        assertEquals(Collections.singletonList(ADResult.adViewCompletely), results);
        AdOverlayView afterVideo = find(controller.get().getWindow().getDecorView(), AdOverlayView.class);
        assertNotNull(afterVideo);
        // The after-video panel replaces the player.
        assertEquals(null, find(controller.get().getWindow().getDecorView(), VideoAdView.class));
    }

    @Test
    public void closingTheVideoReportsHowMuchWasSeenAndWhetherItWasMuted() {
        startVideo();
        // This is 1.5 s of the 4 s video. The report below records the viewedPercent that this
        // gives.
        playFor(1500);
        PlayerOverlay controls = find(videoView, PlayerOverlay.class);
        controls.getmMute().performClick();

        controls.getmClose().performClick();
        await(() -> results.contains(ADResult.adVideoClosedOnView) && server.received("api/v1/setstat").size() == 1);

        assertTrue(controller.get().isFinishing());
        Map<String, String> report = server.received("api/v1/setstat").get(0);
        assertEquals("102", report.get("adId"));
        assertEquals("1", report.get("viewedPercent"));
        assertEquals("true", report.get("muted"));
    }

    @Test
    public void aRecreatedScreenShowsTheVideoAgain() {
        startVideo();

        // Recreating after playback has started shows the player again, not the after-video panel.
        controller.recreate();

        assertNotNull(find(controller.get().getWindow().getDecorView(), VideoAdView.class));
        assertEquals(null, find(controller.get().getWindow().getDecorView(), AdOverlayView.class));
    }

    @Test
    public void turningTheScreenClosesTheAd() {
        startVideo();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // Switching to landscape finishes the ad and sends a stat report.
        controller.configurationChange(landscape);
        await(() -> server.received("api/v1/setstat").size() == 1);

        assertTrue(controller.get().isFinishing());
    }
}
