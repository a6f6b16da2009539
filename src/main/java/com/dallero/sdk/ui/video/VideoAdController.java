/*
 * Draws playback controls over a video: a progress bar, a mute toggle, a close button, a loading
 * spinner and a remaining-time label, all taken from a PlayerOverlay. setAnchorView builds the
 * overlay and adds it to the anchor, setMediaPlayer supplies the player, and show() attaches this
 * view and starts a handler loop. The loop calls updateProgress about once a second to move the
 * bar and set the remaining time. It also marks 25, 50 and 75 percent viewing milestones in
 * StateStore. The loop stops when the controller is detached, the player stops playing, or
 * updateProgress returns -1. The close button deletes the stored ad, reports the view, broadcasts
 * a close intent and finishes the activity.
 */
package com.dallero.sdk.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.ResourceFiles;
import com.dallero.sdk.ui.text.FontTextView;
import com.dallero.sdk.util.OrientationHelper;
import com.dallero.sdk.util.StateStore;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoAdController extends FrameLayout {

    private PlayerOverlay controlsView;
    /**
     * True only between show() adding this view to the anchor and hide() removing it; the handler
     * reschedules progress only while it is true.
     */
    private boolean attached;
    /**
     * Created with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that built this controller.
     */
    private Handler progressHandler;
    private boolean skippable;
    private ViewGroup anchorView;

    private ProgressBar progressBar;
    private ImageView muteButton;
    private ImageView closeButton;
    private FontTextView remainingTimeText;
    private ProgressBar loadingProgress;
    private boolean soundOn = true;

    /**
     * The Formatter writes into timeBuilder; both are created in bindControls, so formatTime works
     * only after createControls has run.
     */
    Formatter formatter;
    StringBuilder timeBuilder;

    private OnClickListener muteListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // The stored mute flag is written before soundOn flips: 1 means muted, 0 means sound
            // on. The icon then shows the new state, and updateVolume applies it to mediaPlayer,
            // which must already be set.
            if (soundOn) {
                StateStore.setAdMuted(activity, 1);
                muteButton.setImageURI(Uri.fromFile(ResourceFiles.getFile(activity, ResourceFiles.volumeDisableIconName)));
            } else {
                StateStore.setAdMuted(activity, 0);
                muteButton.setImageURI(Uri.fromFile(ResourceFiles.getFile(activity, ResourceFiles.volumeEnableIconName)));
            }
            soundOn = !soundOn;
            updateVolume();
        }
    };

    private int adId;
    private int adKind;
    private int adVariant;

    /**
     * Package-private and read directly by ProgressHandler; while it is null, updateProgress
     * returns -1 and progress messages are ignored.
     */
    MediaPlayer mediaPlayer;

    private Activity activity;

    public VideoAdController(Activity context, int adId, int kind,
                        ADResultListener listener, boolean skippable, int variant) {

        this(context, null, adId, kind, listener, skippable, variant);
    }

    public VideoAdController(Activity context, AttributeSet attrs, int adId,
                        int kind, ADResultListener listener, boolean skippable, int variant) {

        super(context, attrs);
        this.activity = context;
        progressHandler = new ProgressHandler(this);

        this.adId = adId;

        this.skippable = skippable;
        this.adKind = kind;
        this.adVariant = variant;

        // No overlay exists until createControls runs, which setAnchorView triggers.
        controlsView = null;
    }

    private void bindControls(PlayerOverlay view) {

        progressBar = view.getmProgress();
        muteButton = view.getmMute();
        remainingTimeText = view.getmRemainingTime();
        closeButton = view.getmClose();
        loadingProgress = view.getLoading();

        muteButton.setOnClickListener(muteListener);
        closeButton.setOnClickListener(new CloseListener());

        // A maximum of 100 lets updateProgress pass a whole percentage straight to setProgress.
        progressBar.setMax(100);
        if (skippable) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the close button but keeps its space in the overlay's layout.
            closeButton.setVisibility(View.INVISIBLE);
        }
        loadingProgress.setVisibility(View.INVISIBLE);

        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    private class CloseListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // The stored ad record is deleted and the closed flag set before the view is reported;
            // the activity is finished last, with RESULT_CANCELED.
            new AdDatabase(activity).deleteAdvertisement(adId);
            StateStore.setAdClosed(activity, 1);

            AdManager.reportView(activity, adId, adKind, adVariant);
            activity.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW"));

            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    private String formatTime(int milis) {
        // For example, 65400 ms gives 65 s, and sec is 5.
        int seconds = milis / 1000;
        int sec = seconds % 60;
        // Minutes wrap at 60 and hours are dropped: 3,725,000 ms gives 3725 s, min 62 % 60 = 2 and
        // sec 5, shown as "02:05".
        int min = (seconds / 60) % 60;
        timeBuilder.setLength(0);
        // Minutes and seconds are formatted, zero-padded, so 65400 ms shows "01:05". The builder
        // is reset first because the Formatter appends to it.
        return formatter.format("%02d:%02d", min, sec).toString();
    }

    private void updateVolume() {
        if (soundOn) {
            // Sound on uses 0.8 for both channels; muting sets both to 0.
            mediaPlayer.setVolume(0.8f, 0.8f);
        } else {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * Returns the remaining playback time in ms. It returns -1 when there is no player, or when
     * the player throws IllegalStateException, which is caught and logged.
     */
    private int updateProgress() {

        if (this.mediaPlayer == null) {
            return -1;
        }

        int result = -1;
        try {
            int position = this.mediaPlayer.getCurrentPosition();
            int duration = this.mediaPlayer.getDuration();
            // The duration > 0 test avoids dividing by zero before the player knows its length.
            if (this.progressBar != null && duration > 0) {
                // Example: position 30000 and duration 40000 give 75.0, so the bar shows 75. Since
                // 75 is not above 75, only the 50 and 25 percent flags are set.
                float precent = (((float) position / duration) * 100);
                this.progressBar.setProgress((int) precent);
                // if 75%, save to store
                if (precent > 75) {
                    StateStore.setAdView75(activity, 1);
                }
                if (precent > 50) {
                    StateStore.setAdView50(activity, 1);
                }
                if (precent > 25) {
                    StateStore.setAdView25(activity, 1);
                }
            }

            // The time label is updated even when the bar is skipped; 10000 ms left becomes
            // "00:10" before OrientationHelper.formatRemaining wraps it.
            remainingTimeText.setText(OrientationHelper.formatRemaining(formatTime(duration - position)));
            result = duration - position;
        } catch (IllegalStateException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 19100 ------>>>");
        }

        return result;
    }

    protected View createControls() {

        controlsView = new PlayerOverlay(activity);
        bindControls(controlsView);
        return controlsView;
    }

    public void showRemainingTime(int timeLeft) {
        // Switches the overlay from its loading spinner to the remaining-time label.
        loadingProgress.setVisibility(View.INVISIBLE);
        remainingTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the controller to the anchor view if needed and starts progress updates.
     */
    public void show() {

        // The attached guard keeps this view from being added to the anchor twice. It is placed
        // full width at the bottom, after one progress update.
        if (!attached && anchorView != null) {
            updateProgress();
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            // we render controller over video surface!
            anchorView.addView(VideoAdController.this, frameParams);
            attached = true;
        }

        // A progress message is sent on every call, attached or not, so show() also restarts a
        // loop that stopped.
        progressHandler.sendEmptyMessage(2);
    }

    public void refreshProgress() {
        // Updates once right away, then hands off to the handler, which repeats only while
        // attached and playing.
        updateProgress();
        progressHandler.sendEmptyMessage(2);
    }

    /** Remove the controller from the screen. */
    public void hide() {
        // The view and any pending progress messages are removed together. attached is reset even
        // when removal throws IllegalArgumentException.
        if (anchorView != null) {
            try {
                anchorView.removeView(VideoAdController.this);
                progressHandler.removeMessages(2);
            } catch (IllegalArgumentException ex) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 18100 ------>>>");
            }
            attached = false;
        }
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // Controls are rebuilt here only when an overlay already exists; otherwise setAnchorView
        // creates them.
        if (controlsView != null) {
            createControls();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch re-shows the controls and consumes the event.
        show();
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {

        // Returning false lets the trackball event continue to other handlers after the controls
        // are shown.
        show();
        return false;
    }

    /**
     * Must be called before show(), which attaches only when an anchor is set. Each call builds
     * and adds a new overlay that fills the anchor.
     */
    public void setAnchorView(ViewGroup view) {

        anchorView = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        View v = createControls();
        anchorView.addView(v, frameParams);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {

        this.mediaPlayer = mediaPlayer;
    }

    private class ProgressHandler extends Handler {

        /**
         * The controller is held weakly, so a queued delayed message does not keep it reachable.
         */
        private final WeakReference<VideoAdController> ownerRef;

        ProgressHandler(VideoAdController player) {

            ownerRef = new WeakReference<VideoAdController>(player);
        }

        @Override
        public void handleMessage(Message msg) {

            VideoAdController ownerPlayer = ownerRef.get();
            // Messages are dropped once the controller is collected or before a player is set.
            if (ownerPlayer == null || ownerPlayer.mediaPlayer == null) {
                return;
            }

            int pos;
            switch (msg.what) {
            // What 1 hides the controls. What 2 refreshes progress and posts itself again after
            // 1000 ms while a time was read, the view is attached and the player is playing.
            case 1:
                ownerPlayer.hide();
                break;
            case 2:
                pos = ownerPlayer.updateProgress();
                if (pos > -1 && ownerPlayer.attached && ownerPlayer.mediaPlayer.isPlaying()) {
                    msg = obtainMessage(2);
                    sendMessageDelayed(msg, 1000);
                }
                break;
            }
        }
    }
}
