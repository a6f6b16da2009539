/*
 * Plays one video ad full screen inside an Activity: a loading banner shows first, and once the
 * MediaPlayer is prepared a black container holding a SurfaceView replaces it. The constructor
 * builds the views, adds them, then registers this view as the surface callback. surfaceCreated
 * creates the MediaPlayer, points it at the ad link and prepares it asynchronously. onPrepared
 * then resizes the surface, starts playback and hands the player to VideoAdController. On
 * completion without a prior error it records the view, broadcasts completion and asks the host
 * ADView to show its image panel. On error it shows a toast and finishes the activity.
 */
package com.dallero.sdk.ui.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ad.core.AdObject;
import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.util.OrientationHelper;
import com.dallero.sdk.util.StateStore;

import java.io.IOException;

public class VideoAdView extends RelativeLayout implements
        SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * The host activity receives the result, the broadcasts and finish(), and onCompletion casts
     * it to ADView.
     */
    private Activity activity = null;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Owns the playback UI. It is created in setUpController and only receives the MediaPlayer in
     * startPlayback.
     */
    private VideoAdController controller;

    private RelativeLayout videoContainer;
    private AdBannerView loadingView;
    private AdObject adData;

    private RelativeLayout.LayoutParams videoParams;
    private RelativeLayout.LayoutParams loadingParams;

    private boolean closable;
    /**
     * Stored only for getOrienataion; nothing here applies it.
     */
    private int orientation;

    /**
     * Set true once the surface has been sized for the video. While true, onVideoSizeChanged does
     * nothing.
     */
    private boolean sizeApplied = false;
    /**
     * Starts true and is set false by every resize attempt and by onError. onVideoSizeChanged
     * resizes only when this and sizeApplied are both false, which means a resize was tried with a
     * zero video size.
     */
    private boolean playable = true;
    /**
     * Set by onError so that a completion following an error neither broadcasts nor records the
     * view.
     */
    private boolean hasError = false;
    private ADResultListener adListener;

    public VideoAdView(Activity activity, int orientation, AdObject adData, ADResultListener adListener, boolean closable) {
        this(activity, null, orientation, adData, adListener, closable);
    }

    public VideoAdView(Activity activity, AttributeSet attrs, int orientation, AdObject adData, ADResultListener adListener, boolean closable) {
        this(activity, attrs, 0, orientation, adData, adListener, closable);
    }

    public VideoAdView(Activity activity, AttributeSet attrs, int defStyle, int orientation, AdObject adData, ADResultListener adListener, boolean closable) {
        super(activity, attrs, defStyle);
        this.activity = activity;
        this.orientation = orientation;
        this.adData = adData;
        this.adListener = adListener;
        this.closable = closable;
        // Order matters here. addViews needs the views and params from createViews, and
        // setUpController needs the surface view and the container. Registering the surface
        // callback last means the MediaPlayer can only be created after all of these exist.
        createViews();
        addViews();
        setUpController();
    }

    /**
     * Sizes the surface view to the video's aspect ratio, using the surface's current size as the
     * box. Returns false only when the video width or height is zero.
     */
    private boolean resizeVideo(float mVideoWidth, float mVideoHeight) {
        boolean resized = true;
        float mVideoRatio;
        float videoProportion;
        float surfaceHolder_w = surfaceView.getWidth();
        int surfaceHolder_h = surfaceView.getHeight();

        // Both ratios are width over height, so a value above 1 means landscape.
        videoProportion = surfaceHolder_w / surfaceHolder_h;
        mVideoRatio = mVideoWidth / mVideoHeight;

        // These are the candidate sizes: the height that keeps the ratio at full surface width,
        // and the width that keeps it at full surface height. Both are 0 when the ratio is 0.
        int mVideoRatio_h = (int) (mVideoRatio != 0 ? (surfaceHolder_w / mVideoRatio) : 0);
        int mVideoRatio_w = (int) (mVideoRatio != 0 ? (surfaceHolder_h * mVideoRatio) : 0);

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            // Example: a 1080x1920 surface with a 1280x720 video (ratio about 1.78) takes the
            // third branch, giving width 1080 and height 1080/1.78 = 607. A 1920x1080 surface with
            // a 720x1280 video (ratio 0.5625) takes the second branch, giving width 1080*0.5625 =
            // 607 and height 1080. Only the second branch fits to the surface height; the other
            // three keep the full width.
            if (videoProportion > 1 && mVideoRatio > 1) { // Horizontal Video
                lp.width = (int) surfaceHolder_w;
                lp.height = mVideoRatio_h;
            } else if (videoProportion > 1 && mVideoRatio <= 1) { // Vertical
                lp.width = mVideoRatio_w;
                lp.height = surfaceHolder_h;
            } else if (videoProportion <= 1 && mVideoRatio > 1) { // Horizontal Video
                lp.width = (int) surfaceHolder_w;
                lp.height = mVideoRatio_h;
            } else if (videoProportion <= 1 && mVideoRatio <= 1) { // Video is vertical
                lp.width = (int) surfaceHolder_w;
                lp.height = mVideoRatio_h;
            }

            sizeApplied = true;
            playable = false;

            surfaceView.setZOrderOnTop(false);
            surfaceView.setLayoutParams(lp);
        } else {
            resized = false;
            sizeApplied = false;
            playable = false;
        }

        return resized;
    }

    /**
     * Called from onPrepared. Below API 16 the video is not measured; instead the surface is
     * fitted to 16:9 of the screen width.
     */
    private void startPlayback(float videoWidth, float videoHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            resizeVideo(videoWidth, videoHeight);
        } else {
            fitVideoToScreen();
        }

        mediaPlayer.start();
        // After the player starts, the banner's animation is cleared and the banner is removed
        // from layout, and the black video container becomes visible.
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
        videoContainer.setVisibility(VISIBLE);
        // The controller receives the player only now, after prepare, and then shows its UI.
        controller.setMediaPlayer(mediaPlayer);
        controller.show();
    }

    private void createViews() {
        loadingView = new AdBannerView(activity, adData);
        createVideoContainer();
        createLoadingParams();
        createVideoParams();
        startFadeIn();
    }

    private void addViews() {
        // The loading view is visible and the video container invisible until startPlayback swaps
        // them. The container is added second, so it sits above the banner.
        loadingView.setVisibility(VISIBLE);
        videoContainer.setVisibility(INVISIBLE);
        addView(loadingView, loadingParams);
        addView(videoContainer, videoParams);
    }

    private void setUpController() {
        controller = new VideoAdController(activity, adData.getId(), adData.getMultimediaId(), adListener, closable, adData.getBid());
        surfaceHolder = surfaceView.getHolder();
        // The surface buffer is fixed at the screen's pixel size in RGBA_8888, apart from the
        // layout size that resizeVideo sets later.
        surfaceHolder.setFixedSize(OrientationHelper.getScreenWidth(activity), OrientationHelper.getScreenHeight(activity));
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        controller.setAnchorView(videoContainer);

        // Registered last, because surfaceCreated uses surfaceHolder and adData to build the
        // MediaPlayer.
        surfaceHolder.addCallback(this);
    }

    private void startFadeIn() {
        AnimatorSet fadeSet = new AnimatorSet();
        // Animates alpha 0 to 1, fading the loading view in over 300 ms.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(loadingView, "alpha", new float[]{0, 1});

        fadeSet.playTogether(fadeIn);
        fadeSet.setInterpolator(new AccelerateInterpolator(1.5f));
        fadeSet.setDuration(300);
        // The listener forces the loading view visible at both start and end; cancel and repeat
        // need nothing.
        fadeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                loadingView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                loadingView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        fadeSet.start();
    }

    private void createVideoContainer() {
        videoContainer = new RelativeLayout(activity);
        surfaceView = new SurfaceView(activity);
        videoContainer.setBackgroundColor(Color.parseColor("#000000"));
        surfaceView.setZOrderOnTop(false);

        // The surface starts full width with wrapped height, centered. resizeVideo or
        // fitVideoToScreen later overwrite its width and height, and the black container shows
        // around it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        videoContainer.addView(surfaceView, params);
    }

    private void createVideoParams() {
        videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        videoParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }

    private void createLoadingParams() {
        loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }


    /**
     * Fallback below API 16: the surface takes the full screen width and 9/16 of it as height,
     * whatever the video's real ratio. For example, 720 px wide gives 405 px high.
     */
    private void fitVideoToScreen() {
        float surfaceHolder_w = OrientationHelper.getScreenWidth(activity);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) surfaceHolder_w;
        lp.height = (int) (surfaceHolder_w * 9 / 16);

        sizeApplied = true;
        // Sets the same flags as a successful resizeVideo, so size callbacks do not override this
        // fit.
        playable = false;

        surfaceView.setZOrderOnTop(false);
        surfaceView.setLayoutParams(lp);
    }

    /**
     * Only asks the controller to refresh its progress; no call is made on the MediaPlayer here.
     */
    public void pauseVideo() {
        controller.refreshProgress();
    }

    public void releasePlayer() {
        // The controller is hidden and the player stopped only if it is playing. Reset and release
        // always follow, and nulling the field makes a second call do nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                controller.hide();
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /*
    ############## GETTERS ##############
     */

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }


    public int getOrienataion() {
        return orientation;
    }


    /*
    ############## SURFACE HOLDER METHODS ##############
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new MediaPlayer is made each time the surface is created. It draws into the holder
        // saved in setUpController.
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(adData.getAdvLink());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

        } catch (IOException e) {
            Log.e("ADNOVA", "<<<------ Exception on Ad : Error 13107 ------>>>");
            // A failed data source becomes an error with what UNKNOWN and extra MEDIA_ERROR_IO.
            // That extra is not Integer.MIN_VALUE, so onError shows the connection toast, reports
            // the view and finishes the activity.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /*
    ############### SURFACE CHANGED ###################
    */

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /*
    ############## SURFACE DESTROYED ####################
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /*
    ############## MEDIA PLAYER LISTENERS ##############
     */

    // Adjusts the surface size to the video size if it has not been applied yet.
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (!sizeApplied && !playable) {
            resizeVideo(width, height);
        }
    }

    // Manage current buffering state
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage is passed on to the controller's showRemainingTime.
        controller.showRemainingTime(percent);
    }

    // Called at the end of playback
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The OK result is set before the error check, so it is set even after an error.
        activity.setResult(Activity.RESULT_OK);
        releasePlayer();
        // Because onError returns false, MediaPlayer calls this method after an error it reports.
        // hasError then skips the broadcast, the stored view state and the image panel.
        if (!hasError) {
            activity.sendBroadcast(new Intent("com.dallero.sdk.View.view_complete_ad"));
            // Records the view by storing 1 under the view key. The next step requires the host
            // activity to be an ADView.
            StateStore.setAdView(activity, 1);
            ((ADView) activity).initFullImagePanel();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Both flags are set first, so the completion callback that follows and any later size
        // change see the error.
        hasError = true;
        playable = false;
        // UNKNOWN paired with an extra of Integer.MIN_VALUE gets the unsupported-format toast and
        // no report. Every other error gets the connection toast plus AdManager.reportView with
        // the ad's ids and bid.
        if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN) && (extra == Integer.MIN_VALUE)) {
            Toast.makeText(activity, "متاسفانه دستگاه شما فرمت نمایش ویدیوی ادنوا را پشتیبانی نمیکند.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "خطا در حین نمایش. لطفا اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG).show();
            AdManager.reportView(activity, adData.getId(), adData.getMultimediaId(), adData.getBid());
        }
        // The activity is finished on both paths. For errors the player reports, returning false
        // also makes MediaPlayer call onCompletion next.
        activity.finish();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Passes the prepared video's own dimensions. Either can be 0, which resizeVideo treats as
        // having no size.
        startPlayback(player.getVideoWidth(), player.getVideoHeight());
    }
}
