/*
 * Full-screen activity that shows one ad, either a video panel or an image overlay. The panel is
 * built from a parcelable ad object and a close-enable flag in the launch intent. onCreate reads
 * those extras and builds the matching panel, and onRestoreInstanceState rebuilds it from saved
 * state. Pause and resume stop and restart the video player. Rotation or destruction broadcasts
 * the UNREGISTER action so the result receiver tears itself down.
 */
package com.dallero.sdk.ADView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ad.core.AdObject;
import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.ui.ad.AdOverlayView;
import com.dallero.sdk.ui.text.PanelListener;
import com.dallero.sdk.ui.video.VideoAdView;

public class ADView extends Activity {

    private static final String TAG = "ADView";
    private AdObject mAdObject;
    VideoAdView videoPanel;
    private int mOrientation;
    private int mAdType;
    private ADResultListener mListener;
    private boolean isCloseEnable;
    private int lastPosition = 0;
    private boolean isStopped = false;
    private static final String KEY_CLOSE_ENABLE = "closeEnable";
    private static final String KEY_AD_OBJECT = "KEY_AD_OBJECT";
    private static final String KEY_ORIENTATION = "ORIENTATION";
    private static final String KEY_AD_TYPE = "AD_TYPE";
    private static final String KEY_RESULT_LISTENER = "resultListener";
    private boolean mIsFirstTime = false;
    private PanelListener listener;
    /**
     * Last state reported through listener; the video path sets it to VideoView.
     */
    PanelListener.PanelState panelState;

    private void getAdObject() {

        // Reads the extras that launched the activity; orientation and ad type are only refreshed
        // when an ad object is present, otherwise they keep their previous values.
        mAdObject = getIntent().getExtras().getParcelable(KEY_AD_OBJECT);
        isCloseEnable = getIntent().getExtras().getBoolean(KEY_CLOSE_ENABLE);
        if (mAdObject != null) {
            mOrientation = mAdObject.getOrientation();
            mAdType = mAdObject.getAdType();
        }
    }

    private void initFullVideoPanel() {
        videoPanel = new VideoAdView(this, mOrientation, mAdObject, mListener, isCloseEnable);
        // An orientation of 0 is replaced by the one the panel reports.
        if (mOrientation == 0) {
            mOrientation = videoPanel.getOrienataion();
        }
        listener.onPanelStateChanged(PanelListener.PanelState.VideoView);
        LinearLayout linearLayout = new LinearLayout(this); linearLayout.setOrientation(LinearLayout.VERTICAL); linearLayout.addView(videoPanel);
        setContentView(linearLayout);

    }

    private void setData() {
        // Ad type 1 selects the video panel; any other value builds the image overlay with
        // mIsFirstTime set to true.
        if (mAdType == 1) {
            mIsFirstTime = false;
            initFullVideoPanel();
        } else {
            // image panel
            mIsFirstTime = true;
            initFullImagePanel();
        }
    }
   
    private void setOrientation(int nOrientation) {
    	setData();}


    public void initFullImagePanel() {
    	// Re-reads the intent extras first, so after a state restore the ad object and close flag
    	// come from the launching intent rather than the saved bundle.
    	getAdObject();
        AdOverlayView imagePanel = new AdOverlayView(this, mOrientation, mAdObject,  mIsFirstTime, listener);
        if (mOrientation == 0) {
            mOrientation = imagePanel.getOrienataion();
        }
        LinearLayout linearLayout = new LinearLayout(this); linearLayout.setOrientation(LinearLayout.VERTICAL);linearLayout.addView(imagePanel);
        setContentView(linearLayout);
    }

    // back navigation is disabled while the ad is shown
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Any configuration change ends the ad. A view is reported for the current ad and a long
        // toast is shown. UNREGISTER is then broadcast so ActionCall clears the show-ad flag and
        // unregisters, and the activity finishes.
        AdManager.reportView(this, mAdObject.getId(), mAdObject.getMultimediaId(), mAdObject.getBid());
        Toast.makeText(this, "در حین نمایش تبلیغ صفحه را نچرخانید", Toast.LENGTH_LONG).show();
        Intent intent = new Intent("com.dallero.sdk.AdView.UNREGISTER");
        sendBroadcast(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and later, coarse location is requested if not granted. A NoSuchMethodError
        // means the bundled support library predates checkSelfPermission. Any failure here is only
        // logged, so the ad still loads.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, permissions, 100);
            }
        } catch (NoSuchMethodError e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 20100 ------>>>");
            Log.e("Dallero library", "Your support-v4 library does not have \"checkSelfPermission method\".  you should use at least version \"23.0.0\" of the support library.");
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15100 ------>>>");
        }
        // Must exist before setOrientation runs, because both panel builders hand it on or call
        // it.
        listener = new PanelListener() {
            @Override
            public void onPanelStateChanged(PanelState state) {
                panelState = state;
            }
        };
        getAdObject();
        setOrientation(mOrientation);
      
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPanel != null) {
            videoPanel.releasePlayer();
        }
        // Tells the result receiver to clear the show-ad flag and unregister whenever the activity
        // is destroyed.
        sendBroadcast(new Intent("com.dallero.sdk.AdView.UNREGISTER"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPanel != null) {
            // Saves the playback position and pauses only when a player exists and is playing.
            if (videoPanel.getMediaPlayer() != null && videoPanel.getMediaPlayer().isPlaying()) {
                lastPosition = videoPanel.getMediaPlayer().getCurrentPosition();
                videoPanel.getMediaPlayer().pause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getAdObject();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       
        // Runs after onCreate, so setData builds a fresh panel and replaces the content view
        // created there.
        if (savedInstanceState != null) {
            mAdObject = savedInstanceState.getParcelable(KEY_AD_OBJECT);
            mOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            mAdType = savedInstanceState.getInt(KEY_AD_TYPE);
            isCloseEnable = savedInstanceState.getBoolean(KEY_CLOSE_ENABLE);
            setData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a stop: a player that is not playing is started at its current position, then
        // the panel's pauseVideo is called.
        if (isStopped) {
            if (videoPanel != null) {
                if (videoPanel.getMediaPlayer() != null && (!videoPanel.getMediaPlayer().isPlaying())) {
                    videoPanel.getMediaPlayer().seekTo(videoPanel.getMediaPlayer().getCurrentPosition());
                    videoPanel.getMediaPlayer().start();
                    videoPanel.pauseVideo();
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // The ordinary save path, so the keys read in onRestoreInstanceState are always written.
        savedInstanceState.putParcelable(KEY_AD_OBJECT, mAdObject);
        savedInstanceState.putInt(KEY_ORIENTATION, mOrientation);
        savedInstanceState.putInt(KEY_AD_TYPE, mAdType);
        savedInstanceState.putBoolean(KEY_CLOSE_ENABLE, isCloseEnable);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Never reset, so every resume after the first stop takes the restart branch.
        isStopped = true;
    }
}
