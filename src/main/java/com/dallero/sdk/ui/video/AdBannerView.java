/*
 * Builds a black banner panel for one ad: a full-size banner picture, a smaller centred icon
 * behind it, and a loading spinner with a caption near the bottom. The constructor creates the
 * child views, computes their layout params, adds them, then starts the image load, in that order.
 * Which image is shown depends on the ad's start-picture URL: if it is missing or empty, the
 * banner view is removed from layout and the ad icon is loaded into the fallback view instead.
 */
package com.dallero.sdk.ui.video;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.ad.core.AdObject;
import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.ui.text.DimensionUtils;
import com.dallero.sdk.ui.text.FontTextView;

public class AdBannerView extends RelativeLayout {

    private Activity activity;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private FontTextView loadingText;
    private ImageView fallbackImage;
    private ImageView bannerImage;
    private FontTextView brandText;

    private RelativeLayout.LayoutParams fallbackParams;
    private RelativeLayout.LayoutParams loadingParams;
    private RelativeLayout.LayoutParams bannerParams;
    private RelativeLayout.LayoutParams brandParams;

    /**
     * Supplies the image URLs; it is read inside the constructor, so a null value throws
     * NullPointerException there.
     */
    private AdObject adInfo;

    public AdBannerView(Activity context, AttributeSet attrs, int defStyle,
                        AdObject adInfo) {

        super(context, attrs, defStyle);
        this.activity = context;
        this.adInfo = adInfo;

        // Order matters: addViews reads the params built by layoutViews, and both need the views
        // from createViews; loadBannerImage runs last so images go into views already in the
        // hierarchy.
        createViews();
        layoutViews();
        addViews();
        loadBannerImage();
    }

    public AdBannerView(Activity context, AttributeSet attrs, AdObject adInfo) {

        this(context, attrs, 0, adInfo);
    }

    public AdBannerView(Activity context, AdObject adInfo) {

        this(context, null, adInfo);
    }

    private void layoutViews() {

        initLoadingParams();
        initBrandParams();
        initFallbackParams();
        initBannerParams();
    }

    private void createViews() {

        createLoadingViews();

        brandText = new FontTextView(activity);
        brandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        brandText.setTextColor(Color.parseColor("#333333"));
        brandText.setText("adbrand.example");

        fallbackImage = new ImageView(activity);
        // Adjusting view bounds with FIT_CENTER keeps the picture's aspect ratio inside its box
        // instead of stretching it.
        fallbackImage.setAdjustViewBounds(true);
        fallbackImage.setScaleType(ScaleType.FIT_CENTER);

        bannerImage = new ImageView(activity);
        bannerImage.setAdjustViewBounds(true);
        bannerImage.setScaleType(ScaleType.FIT_CENTER);

        // The black background fills any space a fitted image leaves uncovered.
        setBackgroundColor(Color.parseColor("#000000"));
    }

    private void addViews() {
        // Add child views
        addView(fallbackImage, fallbackParams);
        // Children added later draw on top: the banner covers the centred icon, and the loading
        // layout sits above both.
        addView(bannerImage, bannerParams);
        addView(loadingLayout, loadingParams);
    }

    private void createLoadingViews() {

        loadingLayout = new LinearLayout(activity);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(activity);
        // The spinner is a square whose side is the SPINNER_SIZE dimension converted to pixels.
        int progressBarSize = DimensionUtils.toPixels(activity, DimensionUtils.SPINNER_SIZE);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(progressBarSize,
                progressBarSize);
        progressBarParams.gravity = Gravity.CENTER;

        loadingText = new FontTextView(activity);
        loadingText.setTextColor(Color.parseColor("#c5c8cb"));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        loadingText.setText("\u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0648\u06cc\u062f\u06cc\u0648. \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...");
        loadingText.setGravity(Gravity.CENTER);

        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(progressBar, progressBarParams);
        loadingLayout.addView(loadingText);
    }

    private void initLoadingParams() {

        // The loading block spans the full width, wraps its height, and is pinned to the bottom
        // edge with the same margin on all four sides.
        loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        int margin = DimensionUtils.toPixels(activity, DimensionUtils.MARGIN);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        loadingParams.setMargins(margin, margin, margin, margin);
    }

    private void initBrandParams() {

        brandParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        brandParams.leftMargin = DimensionUtils.toPixels(activity, DimensionUtils.MARGIN);
        brandParams.topMargin = DimensionUtils.toPixels(activity, DimensionUtils.MARGIN);
        brandParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        brandParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

    }

    private void initFallbackParams() {

        int iconSize = DimensionUtils.toPixels(activity, DimensionUtils.ICON_SIZE);
        // The icon is a fixed square of ICON_SIZE pixels, centred both ways, so a small icon stays
        // small rather than filling the panel.
        fallbackParams = new LayoutParams(iconSize, iconSize);
        fallbackParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        fallbackParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }

    private void initBannerParams() {

        // The banner fills the whole panel; together with FIT_CENTER this letterboxes the picture
        // in the middle.
        bannerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        bannerParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }

    private void loadBannerImage() {

        // A null URL is tested first, so the equalsIgnoreCase call only decides the empty-string
        // case.
        if (adInfo.getStartPicUrl() == null
                || "".equalsIgnoreCase(adInfo.getStartPicUrl())) {
            // No start picture: hide the banner and show the icon instead
            bannerImage.setVisibility(GONE);

            // load icon
            AdManager.loadImageNoCache(activity, adInfo.getIconUrl(),
                    fallbackImage);
        } else {
            // The banner is set visible explicitly in this branch, and only the start picture is
            // loaded; the icon is not fetched here.
            bannerImage.setVisibility(VISIBLE);
            AdManager.loadImage(activity, adInfo.getStartPicUrl(), bannerImage);
        }
    }
}
