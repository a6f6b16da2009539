/*
 * Plays the video of a suggestion passed in the intent, full screen, inside an activity whose
 * whole view tree is built in code. When playback ends, or the user skips or closes, it switches
 * to an end card: either an image with a click action or a web page. onCreate reads the serialized
 * suggestion and splits its action string into a video URL, an end-card image, an action URL, an
 * extra parameter and a skip threshold, then wires listeners and starts playback. A runnable polls
 * every 5 seconds and shows the skip button once playback passes the threshold. The music stream
 * volume is muted and restored through a value kept in shared preferences. The finished and
 * video-done flags survive recreation through the saved-instance bundle.
 */
package ir.tapsell.tapsellvideosdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import ir.tapsell.tapsellvideosdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapsellvideosdk.services.ServerAddresses;
import ir.tapsell.tapsellvideosdk.services.models.SuggestedCallToActionsItem;
import ir.tapsell.tapsellvideosdk.styledview.DonutProgress;
import ir.tapsell.tapsellvideosdk.styledview.StyledTextView;
import ir.tapsell.tapsellvideosdk.utils.DisplayUtils;
import ir.tapsell.tapsellvideosdk.utils.DrawableResources;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;
import ir.tapsell.tapsellvideosdk.utils.UiHelper;
import ir.tapsell.tapsellvideosdk.utils.ui.CustomWebViewClient;
import ir.tapsell.tapsellvideosdk.utils.ui.WebViewDefaultInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity holds two full-screen panes under one root, a video pane and a web/end-card pane,
 * and shows exactly one of them at a time. Mutating views from handlers is fine because every
 * Handler here is created on the main thread in onCreate or a click.
 */
public class VideoPage extends Activity {

    /**
     * Fallback skip threshold in seconds, used when the action string has no fifth field or an
     * empty one. It is compared against whole seconds of playback position.
     */
    private static final Integer DEFAULT_SKIP_AFTER = 101;

    private RelativeLayout rootLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout videoFrame;
    VideoView videoView;
    DonutProgress progressView;

    private ImageButton skipButton;
    private ImageButton volumeButton;
    ImageButton closeButton;

    private RelativeLayout webLayout;
    private WebView webView;
    private RelativeLayout endCardLayout;
    private ImageView endCardImage;
    private ImageButton endCardCloseButton;
    private ImageButton endCardBackButton;

    private LinearLayout barLayout;
    private LinearLayout titleBarLayout;
    private FrameLayout logoFrame;
    private ImageView appIcon;
    private ImageView appIconOverlay;
    private StyledTextView titleView;

    /**
     * hideHandler/hideRunnable and skipHandler/skipRunnable are created in startHideTimer and
     * startSkipTimer. onStop removes their callbacks and onRestart re-posts only the skip one.
     */
    Handler hideHandler;
    private Runnable hideRunnable;
    Runnable skipRunnable;
    Handler skipHandler;

    private String videoUrl;
    String endCardImageUrl = null;
    String actionUrl = null;
    String extraParam = null;
    /**
     * Set once the completion path has run with a prepared video. A restored true value makes
     * onCreate show the end card instead of replaying.
     */
    private boolean finishedBefore = false;
    boolean saveOnClick = false;
    private boolean disableBack = false;
    /**
     * Stays false until the MediaPlayer reports prepared. handleVideoEnd uses it to tell a real
     * end from a close before anything loaded.
     */
    boolean videoReady = false;
    static final Integer REQUEST_CODE_LINK = 0;
    SuggestedCallToActionsItem suggestion;
    /**
     * Guards markVideoDone so the suggestion id is written to preferences at most once per
     * activity instance; it is also saved and restored with instance state.
     */
    boolean videoPartDone;
    /**
     * With 7, a leading bracket tag is stripped from the title only when "]" sits exactly 6
     * characters after "[", that is, a tag enclosing exactly five characters.
     */
    private int titleCutOffset = 7;
    /**
     * Replaced in parseActionData before any timer reads it, so the initial 0 is never used for
     * the skip check.
     */
    private Integer skipAfterSeconds = 0;

    /**
     * Splits the URL query on "&" and then at the first "=", URL-decoding key and value as UTF-8,
     * and keeps insertion order. Duplicate keys keep the last value, and "a=b=c" yields key a and
     * value "b=c".
     */
    private Map<String, String> parseQuery(URL uri) {
        Map<String, String> map;
        try {
            final String query = uri.getQuery();
            String key;
            String value;
            int idx;
            map = new LinkedHashMap<>();
            // A URL with no query makes getQuery return null, so split throws and the catch
            // returns an empty map.
            for (String param : query.split("&")) {
                // A parameter with no "=" gives idx -1, so substring(0, -1) throws and the whole
                // result becomes empty. For example "?a=1&b" yields an empty map, not {a=1}.
                idx = param.indexOf("=");
                key = URLDecoder.decode(param.substring(0, idx), "UTF-8");
                value = URLDecoder.decode(param.substring(idx + 1), "UTF-8");
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = new LinkedHashMap<>();
        }
        return map;

    }

    /**
     * Sets the music stream with flags 0, so no system volume UI appears, then refreshes the mute
     * icon to match the new level.
     */
    private void setVolume(int volume) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        updateVolumeIcon();
    }

    /**
     * The bundle is captured by the completion and close listeners so that handleVideoEnd can
     * consult the restored isVideoPartDone flag.
     */
    private void setupListeners(final Bundle savedInstanceState) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Only after this can handleVideoEnd treat an end as a completed play; before it,
                // completion or close simply finishes the activity.
                videoReady = true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handleVideoEnd(savedInstanceState);
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the bar over the video and then hides it again after startHideTimer's 100
                // ms delay.
                showBarLayout();
                startHideTimer();
            }
        });
        // Restores the level saved before the user last muted, so a page opened after muting plays
        // at the earlier level; a stored value of 0 or less leaves the current volume alone.
        int prevVolume = SharedPrefrencesHandler.getInstance(this).getLastAudioVolume();
        if (prevVolume > 0) {
            setVolume(prevVolume);
        }

        updateVolumeIcon();

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Muting first stores the current level so a later unmute can return to it. If
                    // no positive level was ever stored, unmuting sets 0 and the icon stays on its
                    // off image.
                    if (getVolume() > 0) {
                        SharedPrefrencesHandler.getInstance(VideoPage.this).setLastAudioVolume(getVolume());
                        setVolume(0);
                    } else {
                        int prevVolume = SharedPrefrencesHandler.getInstance(VideoPage.this).getLastAudioVolume();
                        setVolume(prevVolume);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        endCardBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the back button on the end card obeys the
                // disable-back flag as well.
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close takes the same path as natural completion: record completion, then show
                // the end card or finish.
                handleVideoEnd(savedInstanceState);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip goes straight to the end card without setting finishedBefore.
                // checkSkipVisibility has already called markVideoDone when the button appeared.
                showEndCardLayout();
            }
        });
    }

    /**
     * currentPos is in whole seconds and the comparison is strict. With a threshold of 10, a
     * position of 10 s keeps the button hidden and 11 s shows it. markVideoDone is idempotent, so
     * repeated polls after that do nothing more.
     */
    private void checkSkipVisibility(Integer currentPos){
        if (currentPos > skipAfterSeconds) {
            skipButton.setVisibility(View.VISIBLE);
            markVideoDone();
        }
    }

    private void loadVideo(String videoPath) {
        videoView.setVideoURI(Uri.parse(videoPath));
    }

    /**
     * Missing query keys arrive here as null and are put into the map as null values. The request
     * is built with the "POST_BODY" body type and handed to the shared HttpConnectionHelper, with
     * no response handled here.
     */
    final void sendCallToAction(String callToActionId, String developerAppId, String suggestionId) {
        Map<String, String> params = new HashMap<>();
        params.put("callToActionId", callToActionId);
        params.put("developerAppId", developerAppId);
        params.put("suggestionId", suggestionId);
        final String bodyType = "POST_BODY";
        String url = ServerAddresses.getCallToActionUrl();

        HttpApiCommunicationNoResponse httpApi = new HttpApiCommunicationNoResponse(url, params, bodyType, this);

        HttpConnectionHelper.getInstance().makeHttpConnection(httpApi, this);

    }


    /**
     * The action string has the form "PlayVideo:::" followed by fields joined by ":::#:::": video
     * URL, end-card image URL, action URL, extra parameter, skip seconds. Empty fields become
     * null, or the default threshold for the last one.
     */
    private void parseActionData() {
        String parsableString = suggestion.getActionOnClick().replace("PlayVideo:::", "");
        // The {{disable_back}} token may appear anywhere in the string; it is removed before
        // splitting so it cannot end up inside a field.
        if (parsableString.contains("{{disable_back}}")) {
            disableBack = true;
            parsableString = parsableString.replace("{{disable_back}}", "");
        }
        // String.split drops trailing empty strings. "v.mp4:::#::::::#:::x" gives ["v.mp4", "",
        // "x"], so the image is null and the action URL is "x". "v.mp4:::#:::img:::#:::" gives two
        // items, and neither URL is set.
        String[] items = parsableString.split(":::#:::");
        videoUrl = items[0];
        // Image and action URL are read only as a pair. With just two fields both stay null, and
        // handleVideoEnd will then finish instead of showing the end card.
        if (items.length >= 3) {
            endCardImageUrl = items[1].length() == 0 ? null : items[1];
            actionUrl = items[2].length() == 0 ? null : items[2];
        }
        if (items.length > 3) {
            extraParam = items[3].length() == 0 ? null : items[3];
        }
        if (items.length > 4) {
            // A non-empty fifth field must be an integer string; Integer.parseInt throws otherwise
            // and the exception is not caught in this method.
            skipAfterSeconds = items[4].length() == 0 ? DEFAULT_SKIP_AFTER : Integer.parseInt(items[4]);
        } else {
            skipAfterSeconds = DEFAULT_SKIP_AFTER;
        }
    }

    /**
     * Order matters: the done-mark happens before the end card or finish, so the suggestion id is
     * saved even when the activity closes immediately.
     */
    final void handleVideoEnd(Bundle bundle) {
        if (videoReady) {
            finishedBefore = true;
            // markVideoDone checks videoPartDone again itself, so when the flag is already set the
            // restored-bundle clause leads to no second write.
            if (!videoPartDone || (bundle != null && bundle.containsKey("isVideoPartDone") && bundle.getBoolean("isVideoPartDone"))) {
                markVideoDone();
            }
            // The image end card needs both URLs; if either is null the activity just finishes.
            if (endCardImageUrl == null || actionUrl == null) {
                finish();
            } else {
                showEndCardLayout();
            }
        } else {
            // Not prepared yet, for example close pressed while loading or a load failure, so no
            // completion is recorded.
            finish();
        }
    }

    private void setupTitleAndIcon() {
        // Loads the suggestion's icon into the bar's logo, falling back to the default logo
        // drawable.
        UiHelper.getInstance(this).showLogoWithSpecificDefault(suggestion.getIconUrl(), appIcon, DrawableResources.defaultLogo);
        String title = suggestion.getTitle();
        // Example: "[abcde]Game" has "[" at 0 and "]" at 6; 6 - 7 + 1 = 0 matches, so the title
        // becomes "Game". "[ab]Game" fails the check and is shown unchanged.
        if (title.contains("[") && title.contains("]") && title.indexOf("[") == title.indexOf("]") - titleCutOffset + 1) {
            title = title.substring(title.indexOf("]") + 1);
        }
        titleView.setText(title);
        try {
            // A missing or unreadable font asset is caught, and the title keeps the default
            // typeface.
            Typeface font = Typeface.createFromAsset(getAssets(), "bkoodb.ttf");
            titleView.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView.setTextSize(20);
    }

    private void updateVolumeIcon() {
        if (getVolume() > 0) {
            volumeButton.setImageDrawable(DrawableResources.volumeOnDrawable);
        } else {
            volumeButton.setImageDrawable(DrawableResources.volumeOffDrawable);
        }
    }

    /**
     * Reads the current music stream level, the same stream that setVolume and onDestroy write.
     */
    final int getVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Shows the video pane and hides the end-card pane; showEndCardLayout is its inverse.
     */
    final void showVideoLayout() {
        videoLayout.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);
    }


    /**
     * Each call replaces hideHandler and hideRunnable, so onStop can cancel only the most recently
     * posted hide.
     */
    final void startHideTimer() {
        try {
            hideHandler = new Handler();
            hideRunnable = new Runnable() {
                public void run() {
                    hideBarLayout();
                }
            };
            // The bar is hidden 100 ms after it is shown, both at start and after each tap on the
            // video.
            hideHandler.postDelayed(hideRunnable, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the bar makes the whole video frame invisible, so the video and its buttons are
     * hidden while the bar is up; hideBarLayout reverses both.
     */
    final void showBarLayout() {
        barLayout.setVisibility(View.VISIBLE);
        videoFrame.setVisibility(View.INVISIBLE);
    }

    final void hideBarLayout() {
        barLayout.setVisibility(View.GONE);
        videoFrame.setVisibility(View.VISIBLE);
    }

    final void showEndCardLayout() {
        videoLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Records the suggestion id through saveNewAlwaysOk the first time it is called; later calls
     * are no-ops while videoPartDone is true.
     */
    final void markVideoDone() {
        if (!videoPartDone) {
            SharedPrefrencesHandler.getInstance(this).saveNewAlwaysOk(suggestion.getSuggestionId().toString());
            videoPartDone = true;
        }
    }


    private void setupEndCard() {
        // The {{show_web_view}} token in the action URL selects the web end card: the image layout
        // is hidden and the URL is loaded with the token removed.
        if (actionUrl != null && actionUrl.contains("{{show_web_view}}")) {
            webView.setVisibility(View.VISIBLE);
            configureWebView();
            endCardLayout.setVisibility(View.GONE);
            String url  = actionUrl.replace("{{show_web_view}}", "");
            webView.loadUrl(url);
        } else {

            // The image end card needs no loading here beyond the picture; its click handler
            // parses actionUrl lazily, on each tap.
            UiHelper.getInstance(this).showLogoWithSpecificDefault(endCardImageUrl, endCardImage, DrawableResources.defaultLogo);
            endCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> query = null;
                    try {
                        // A malformed action URL aborts the tap: no call-to-action is sent and no
                        // link is opened.
                        query = parseQuery(new URL(actionUrl));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Reports the tap using the callToActionId, developerAppId and suggestoinId
                    // query values from actionUrl before opening the link.
                    sendCallToAction(query.get("callToActionId"), query.get("developerAppId"), query.get("suggestoinId"));
                    // When saveOnClick is true, the tap also records the suggestion id, whether or
                    // not markVideoDone already did.
                    if (saveOnClick) {
                        SharedPrefrencesHandler.getInstance(VideoPage.this).saveNewAlwaysOk(suggestion.getSuggestionId().toString());
                    }
                    try {
                        // Started for result under REQUEST_CODE_LINK, so returning from the opened
                        // link finishes this activity in onActivityResult. A missing "link"
                        // parameter or no handling activity is caught and the page stays open.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(query.get("link")));
                        startActivityForResult(intent, REQUEST_CODE_LINK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            endCardCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the image end card directly, bypassing the back-press check.
                    finish();
                }
            });
        }
    }

    /**
     * Turns on JavaScript and registers WebViewDefaultInterface under the name "JSInterface" for
     * pages loaded by the web end card; pages are loaded through CustomWebViewClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setBuiltInZoomControls(false);
        webView.addJavascriptInterface(new WebViewDefaultInterface(this), "JSInterface");
        webView.setWebViewClient(new CustomWebViewClient(this));
    }

    private void startSkipTimer() {
        skipRunnable = new Runnable() {
            @Override
            public void run() {
                // Position is in milliseconds, and integer division gives whole seconds. 11,400 ms
                // becomes 11, so the button can appear up to about 5 s after the threshold passes.
                if (videoView.isPlaying()) {
                    checkSkipVisibility(videoView.getCurrentPosition()/1000);
                }
                // Reposts itself every 5 s even while paused or after the skip button appears,
                // until onStop removes it.
                skipHandler.postDelayed(this, 5000);
            }
        };
        // The handler is assigned before the first post, and the runnable reads skipHandler only
        // when it runs, 5 s later.
        skipHandler = new Handler();
        skipHandler.postDelayed(skipRunnable, 5000);
    }


    /**
     * Builds the hierarchy root → videoLayout (videoFrame with video, progress, volume, close and
     * skip; then barLayout) and root → webLayout (endCardLayout with image, close and back; then
     * webView). It must run before anything else touches these fields.
     */
    private void buildViews() {
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        videoLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(videoLayoutParams);
        videoLayout.setVisibility(View.VISIBLE);

        videoFrame = new RelativeLayout(this);
        RelativeLayout.LayoutParams videoFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoFrame.setLayoutParams(videoFrameParams);
        videoFrame.setVisibility(View.VISIBLE);

        videoView = new VideoView(this);
        RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pinning all four edges with MATCH_PARENT makes the VideoView fill the frame.
        videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(videoViewLayoutParams);
        videoFrame.addView(videoView);

        // Both colour arguments use the same orange; the stroke widths are 3 dp and the text size
        // is 12 sp.
        progressView = new DonutProgress(this, null, 0,
                new DonutProgress.Attrs(null, null,
                        null,
                        Color.rgb(255, 165, 0)
                        , DisplayUtils.dpToPx(getResources(), 3),
                        DisplayUtils.dpToPx(getResources(), 3),
                        DisplayUtils.spToPx(getResources(), 12),
                        Color.rgb(255, 165, 0),
                        null,
                        null,
                        null

                ));
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(getResources(), 40), (int) DisplayUtils.dpToPx(getResources(), 40));
        progressParams.setMargins((int) DisplayUtils.dpToPx(getResources(), 5), (int) DisplayUtils.dpToPx(getResources(), 5),
                (int) DisplayUtils.dpToPx(getResources(), 5), (int) DisplayUtils.dpToPx(getResources(), 5));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressView.setLayoutParams(progressParams);
        progressView.setProgress(3);
        videoFrame.addView(progressView);

        volumeButton = new ImageButton(this);
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(getResources(), 30), (int) DisplayUtils.dpToPx(getResources(), 30));
        volumeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        volumeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        volumeParams.setMargins((int) DisplayUtils.dpToPx(getResources(), 8), (int) DisplayUtils.dpToPx(getResources(), 8),
                (int) DisplayUtils.dpToPx(getResources(), 8), (int) DisplayUtils.dpToPx(getResources(), 8));
        volumeButton.setLayoutParams(volumeParams);
        volumeButton.setPadding(0, 0, 0, 0);
        volumeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts on the off icon; setupListeners calls updateVolumeIcon to set the correct one
        // from the real volume.
        volumeButton.setImageDrawable(DrawableResources.volumeOffDrawable);
        volumeButton.setBackgroundColor(Color.TRANSPARENT);
        videoFrame.addView(volumeButton);

        closeButton = new ImageButton(this);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(getResources(), 30), (int) DisplayUtils.dpToPx(getResources(), 30));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.setMargins((int) DisplayUtils.dpToPx(getResources(), 8), (int) DisplayUtils.dpToPx(getResources(), 8),
                (int) DisplayUtils.dpToPx(getResources(), 8), (int) DisplayUtils.dpToPx(getResources(), 8));
        closeButton.setLayoutParams(closeParams);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setImageBitmap(DrawableResources.closeBitmap);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // The close and skip buttons start hidden; the skip poll reveals skip once the threshold
        // passes.
        closeButton.setVisibility(View.GONE);
        videoFrame.addView(closeButton);

        skipButton = new ImageButton(this);
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(getResources(), 30), (int) DisplayUtils.dpToPx(getResources(), 30));
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        skipParams.setMargins((int) DisplayUtils.dpToPx(getResources(), 8), (int) DisplayUtils.dpToPx(getResources(), 8),
                (int) DisplayUtils.dpToPx(getResources(), 8), (int) DisplayUtils.dpToPx(getResources(), 8));
        skipButton.setLayoutParams(skipParams);
        skipButton.setPadding(0, 0, 0, 0);
        skipButton.setScaleType(ImageView.ScaleType.FIT_XY);
        skipButton.setImageBitmap(DrawableResources.skipBitmap);
        skipButton.setBackgroundColor(Color.TRANSPARENT);
        skipButton.setVisibility(View.GONE);
        videoFrame.addView(skipButton);

        videoLayout.addView(videoFrame);

        barLayout = new LinearLayout(this);
        LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        barLayout.setOrientation(LinearLayout.VERTICAL);
        barLayout.setLayoutParams(barLayoutParams);
        barLayout.setBackgroundDrawable(DrawableResources.barBackground);
        // The bar stacks vertically with a weight sum of 100, and the title bar's weight of 50
        // gives it half the bar's height.
        barLayout.setWeightSum(100);

        titleBarLayout = new LinearLayout(this);
        LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        // The title bar's horizontal weights add to 100: spacer 20, title 40, logo 20, spacer 20.
        titleBarLayoutParams.weight = 50;
        titleBarLayout.setLayoutParams(titleBarLayoutParams);
        titleBarLayout.setWeightSum(100);
        titleBarLayout.setOrientation(LinearLayout.HORIZONTAL);


        View emptyView1 = new View(this);
        LinearLayout.LayoutParams viewParams1 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewParams1.weight = 20;
        emptyView1.setLayoutParams(viewParams1);
        titleBarLayout.addView(emptyView1);

        titleView = new StyledTextView(this);
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleViewParams.weight = 40;
        // The title is right-aligned and vertically centred, so it sits against the logo frame
        // beside it.
        titleViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(titleViewParams);
        titleView.setPadding(0, 0, (int) DisplayUtils.dpToPx(getResources(), 3), 0);

        titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(Color.WHITE);
        titleBarLayout.addView(titleView);

        logoFrame = new FrameLayout(this);
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        iconViewParams.weight = 20;

        logoFrame.setLayoutParams(iconViewParams);

        appIcon = new ImageView(this);
        FrameLayout.LayoutParams appIconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        appIconParams.gravity = Gravity.CENTER;
        appIcon.setLayoutParams(appIconParams);
        appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        appIcon.setImageDrawable(DrawableResources.defaultLogo);
        logoFrame.addView(appIcon);
        // The overlay image is stacked over the app icon in the same FrameLayout, both scaled with
        // FIT_CENTER.
        appIconOverlay = new ImageView(this);
        FrameLayout.LayoutParams appIconOverlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        appIconOverlayParams.gravity = Gravity.CENTER;
        appIconOverlay.setLayoutParams(appIconOverlayParams);
        appIconOverlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
        appIconOverlay.setImageBitmap(DrawableResources.iconOverlayBitmap);
        logoFrame.addView(appIconOverlay);

        titleBarLayout.addView(logoFrame);
        View emptyView2 = new View(this);
        LinearLayout.LayoutParams viewParams2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewParams2.weight = 20;
        emptyView2.setLayoutParams(viewParams2);
        titleBarLayout.addView(emptyView2);
        barLayout.addView(titleBarLayout);

        videoLayout.addView(barLayout);
        rootLayout.addView(videoLayout);

        webLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webLayout.setLayoutParams(webLayoutParams);
        // The end-card pane starts hidden; showEndCardLayout and showVideoLayout flip between the
        // two panes.
        webLayout.setVisibility(View.GONE);
        webLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        endCardLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams endLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        endCardLayout.setLayoutParams(endLayoutParams);
        endCardLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        endCardImage = new ImageView(this);
        RelativeLayout.LayoutParams endCardImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        endCardImage.setLayoutParams(endCardImageParams);


        endCardImage.setImageDrawable(DrawableResources.defaultLogo);
        endCardLayout.addView(endCardImage);

        endCardCloseButton = new ImageButton(this);
        RelativeLayout.LayoutParams endCloseParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(getResources(), 40), (int) DisplayUtils.dpToPx(getResources(), 40));
        endCloseParams.setMargins((int) DisplayUtils.dpToPx(getResources(), 3), (int) DisplayUtils.dpToPx(getResources(), 3),
                (int) DisplayUtils.dpToPx(getResources(), 3), (int) DisplayUtils.dpToPx(getResources(), 3));
        endCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        endCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        endCardCloseButton.setLayoutParams(endCloseParams);
        endCardCloseButton.setPadding(0, 0, 0, 0);
        endCardCloseButton.setImageBitmap(DrawableResources.endCardCloseBitmap);
        endCardCloseButton.setBackgroundColor(Color.TRANSPARENT);
        endCardCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        endCardLayout.addView(endCardCloseButton);

        endCardBackButton = new ImageButton(this);
        RelativeLayout.LayoutParams endBackParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(getResources(), 30), (int) DisplayUtils.dpToPx(getResources(), 30));
        endBackParams.setMargins((int) DisplayUtils.dpToPx(getResources(), 3), (int) DisplayUtils.dpToPx(getResources(), 3),
                (int) DisplayUtils.dpToPx(getResources(), 3), (int) DisplayUtils.dpToPx(getResources(), 3));
        endBackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        endBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        endCardBackButton.setLayoutParams(endBackParams);
        endCardBackButton.setPadding(0, 0, 0, 0);
        endCardBackButton.setImageBitmap(DrawableResources.endCardBackBitmap);
        endCardBackButton.setBackgroundColor(Color.TRANSPARENT);
        endCardBackButton.setScaleType(ImageView.ScaleType.FIT_XY);
        endCardLayout.addView(endCardBackButton);

        webLayout.addView(endCardLayout);

        webView = new WebView(this);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        // The web view stays hidden unless setupEndCard selects the web end card.
        webView.setVisibility(View.GONE);


        webLayout.addView(webView);
        rootLayout.addView(webLayout);

        // The root is installed only after both panes are fully assembled.
        setContentView(rootLayout);

    }

    /**
     * Returning from the link opened under REQUEST_CODE_LINK, or from a request with code 29,
     * finishes this activity; other request codes leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LINK) {
            finish();
        } else if (requestCode == 29) {
            finish();
        }
    }


    /**
     * While the {{disable_back}} token was present, back presses are swallowed entirely, including
     * the end card's back button.
     */
    @Override
    public void onBackPressed() {
        try {
            if (disableBack) {
                return;
            }
        } catch (Exception npe) {
            npe.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Order is required: views exist before any setup, the suggestion is read before parsing, and
     * parsing sets videoUrl and actionUrl before loadVideo and setupEndCard use them. Listeners
     * are set before start, so the prepared callback can flip videoReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildViews();
        suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggestion");
        parseActionData();
        setupTitleAndIcon();
        loadVideo(videoUrl);
        setupListeners(savedInstanceState);
        setupEndCard();
        startHideTimer();
        startSkipTimer();
        // The bundle is checked directly because onRestoreInstanceState runs after onCreate, so at
        // this point finishedBefore still holds its initial false on recreation. A restored
        // finished page reopens on the end card instead of replaying.
        if (finishedBefore || (savedInstanceState != null && savedInstanceState.containsKey("isFinishedBefore") && savedInstanceState.getBoolean("isFinishedBefore"))) {
            showEndCardLayout();
        } else {
            videoView.start();
        }
    }

    /**
     * Puts the music stream back to the stored level when one above 0 exists, so a mute done here
     * does not outlast the page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        int oldVolune = SharedPrefrencesHandler.getInstance(this).getLastAudioVolume();
        if (oldVolune > 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolune, 0);
        }
    }

    /**
     * Reapplies both flags to the fields after onCreate has already used the bundle. The presence
     * of isFinishedBefore stands in for both keys, since onSaveInstanceState always writes the two
     * together.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (savedInstanceState != null && savedInstanceState.containsKey("isFinishedBefore")) {
                finishedBefore = savedInstanceState.getBoolean("isFinishedBefore");
                videoPartDone = savedInstanceState.getBoolean("isVideoPartDone");
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Saves the two flags that onCreate and handleVideoEnd read back from the bundle after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("isFinishedBefore", finishedBefore);
            outState.putBoolean("isVideoPartDone", videoPartDone);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Resumes playback only while the video pane is showing, so a page already on its end card
     * stays there. The skip poll that onStop removed is posted again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoLayout.getVisibility() == View.VISIBLE) {
            videoView.start();
        }
        skipHandler.postDelayed(skipRunnable, 5000);
    }

    /**
     * Cancels the pending hide and skip callbacks and pauses the video; onRestart reverses the
     * skip and playback parts. A failure in any step is caught.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            hideHandler.removeCallbacks(hideRunnable);
            skipHandler.removeCallbacks(skipRunnable);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
