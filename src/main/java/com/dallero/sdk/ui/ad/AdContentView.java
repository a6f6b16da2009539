/*
 * Builds an ad panel: a header row holding a close icon and a label, set above an ad image whose
 * box is sized from the screen. Everything is created, sized, laid out and animated once, from the
 * constructor through initViews. Tapping the image records click state, stores a package row for
 * action types 1 and 2, opens the ad's action, reports the ad and finishes the activity. Tapping
 * the close icon records the close, sends one of two broadcasts depending on the ad type, reports
 * the ad and finishes the activity with RESULT_OK.
 */
package com.dallero.sdk.ui.ad;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.ad.core.AdObject;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.PackageRecord;
import com.dallero.sdk.storage.ResourceFiles;
import com.dallero.sdk.ui.text.DimensionUtils;
import com.dallero.sdk.ui.text.FontTextView;
import com.dallero.sdk.util.AdClickHandler;
import com.dallero.sdk.util.OrientationHelper;
import com.dallero.sdk.util.StateStore;
import com.dallero.sdk.util.ViewIdGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdContentView extends LinearLayout {

    private Activity activity;
    private int orientation;
    private AdObject adData;

    private AdImageView adImageView;
    private RelativeLayout imageContainer;
    private ImageView closeIcon;
    private FontTextView label;

    private LayoutParams contentParams;
    private LayoutParams rootParams;
    private RelativeLayout.LayoutParams iconParams;
    private RelativeLayout.LayoutParams labelParams;
    /**
     * Filled in by computeSize and read by createContainerParams and createContentParams; both
     * stay 0 until computeSize has run.
     */
    int width;
    int height;

    public AdContentView(Activity context, int orientation, AdObject videoData) {
        this(context, null, orientation, videoData);
    }

    public AdContentView(Activity context, AttributeSet attrs, int defStyle, int mode, AdObject videoData) {
        super(context, attrs, defStyle);
        activity = context;
        this.orientation = mode;
        this.adData = videoData;
        initViews();
    }

    public AdContentView(Activity context, AttributeSet attrs, int mode, AdObject videoData) {
        this(context, attrs, 0, mode, videoData);
    }

    private void initViews() {
        closeIcon = new ImageView(activity);
        // -1 equals View.NO_ID, so the close icon carries no usable id.
        closeIcon.setId(-1);
        adImageView = new AdImageView(activity);
        adImageView.setId(ViewIdGenerator.generateId());
        label = new FontTextView(activity);

        label.setText("Adnova.example");
        label.setTextColor(Color.parseColor("#209C6C"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The listener goes on the inner ImageView returned by getAdImage, not on the AdImageView
        // wrapper.
        adImageView.getAdImage().setOnClickListener(new ActionClickListener());
        closeIcon.setOnClickListener(new CloseListener());

        imageContainer = new RelativeLayout(activity);
        loadIcon();
        // computeSize must run before initLayoutParams, which reads width and height. Both must
        // run before layoutViews, which adds children using those params.
        computeSize();
        initLayoutParams();
        layoutViews();
        startAnimations();
    }

    /**
     * Both close and click paths call trackEvent before finishing the activity.
     */
    private class CloseListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            StateStore.setAdClosed(activity, 1);
            // Ad type 0 sends AD_CLOSED; every other type sends AD_CLOSED_AFTER_VIDEO_COMPLETED.
            if (adData.getAdType() == 0) {
                activity.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED"));
            } else {
                activity.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED"));
            }
            trackEvent(adData.getId(), adData.getMultimediaId(), adData.getBid());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private class ActionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            StateStore.setAdClick(activity, 1);
            // Only action types 1 and 2 set the install flag and store a package row. Its four
            // sent/installed/removed flags all start at 0.
            if (adData.getActionType() == 1 || adData.getActionType() == 2) {
                StateStore.setAdInstall(activity, 1);
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                String sDate = formatter.format(date);
                // The "yyyyMMdd" text parses to an eight-digit integer, so stored dates compare in
                // calendar order.
                int today = Integer.parseInt(sDate);
                AdDatabase database = new AdDatabase(activity);
                final PackageRecord record = new PackageRecord();
                record.setAdvId(adData.getId());
                record.setPackageName(adData.getPackageName());
                record.setMultimediaId(adData.getMultimediaId());
                record.setBid(adData.getBid());
                record.setInstallSent(0);
                record.setInstalled(0);
                record.setRemoved(0);
                record.setRemoveSent(0);
                record.setDate(today);
                database.insertPackage(record);
            }
            // The row is inserted before the action opens, so it exists even if the action leaves
            // the app.
            AdClickHandler.openAction(activity, adData.getActionType(), adData.getAction());
            trackEvent(adData.getId(), adData.getMultimediaId(), adData.getBid());
            activity.finish();
        }
    }

    /**
     * Deletes the stored advertisement by id, then reports it through AdManager with the same id,
     * multimedia id and bid.
     */
    private void trackEvent(int id, int multimediaId, int bid) {
        AdDatabase db = new AdDatabase(activity);
        db.deleteAdvertisement(id);
        AdManager.reportView(activity, id, multimediaId, bid);
    }

    /**
     * Makes the target visible at both start and end. Cancel and repeat leave visibility as it is.
     */
    private void addAnimationListener(AnimatorSet animations, final View targetView) {
        animations.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The listener is attached before start() so that onAnimationStart reaches it.
     */
    private void playAnimation(AnimatorSet animatorSet, View targetView, boolean isSlow) {
        configureAnimation(animatorSet, isSlow);
        addAnimationListener(animatorSet, targetView);
        animatorSet.start();
    }

    private void configureAnimation(AnimatorSet anim, boolean isSlow) {
        anim.setInterpolator(new AccelerateInterpolator(1.5f));
        // The header fade uses the slow 700 ms timing and the image slide uses 300 ms. Both
        // accelerate with factor 1.5.
        anim.setDuration(isSlow ? 700 : 300);
    }

    /**
     * Both animator sets start together, from the constructor.
     */
    private void startAnimations() {
        slideInAdImage();
        fadeInHeader();
    }

    private void layoutViews() {
        // Vertical stacking puts the header container above the ad image.
        this.setOrientation(VERTICAL);
        addView(imageContainer, rootParams);
        imageContainer.addView(closeIcon, iconParams);
        imageContainer.addView(label, labelParams);
        addView(adImageView, contentParams);
    }

    /**
     * Sizes the ad image at a 16:9 ratio relative to the screen
     */
    private void computeSize() {
        // A ratio above 1 means the screen is wider than tall. Orientation 0 derives the box from
        // the screen width at 16:9. Any other orientation derives it from the screen height, with
        // width 9/16 of height, giving a tall box.
        if ((float) OrientationHelper.getScreenWidth(activity) / OrientationHelper.getScreenHeight(activity) > 1.0f) {
            if (orientation == 0) {
                // Example on a 1920x1080 screen: width = (int)(1920*0.77) = 1478, and height =
                // 1478*9/16 = 831 after integer division.
                width = (int) (OrientationHelper.getScreenWidth(activity) * .77f);
                height = (width * 9) / 16;
            } else {
                // Example on a 1920x1080 screen: height = (int)(1080*0.86) = 928, and width =
                // 928*9/16 = 522.
                height = (int) (OrientationHelper.getScreenHeight(activity) * .86f);
                width = (height * 9) / 16;
            }

        } else {
            if (orientation == 0) {
                // Example on a 1080x1920 screen: width = (int)(1080*0.95) = 1026, and height =
                // 1026*9/16 = 577.
                width = (int) (OrientationHelper.getScreenWidth(activity) * .95f);
                height = (width * 9) / 16;
            } else {
                height = (int) (OrientationHelper.getScreenHeight(activity) * .77f);
                width = (height * 9) / 16;
            }
        }
    }

    private void loadIcon() {
        // The close icon is read from a file resolved by ResourceFiles, not from packaged
        // drawables.
        File iconFile = ResourceFiles.getFile(activity, ResourceFiles.clearIconName);
        closeIcon.setImageURI(Uri.fromFile(iconFile));
    }

    private void initLayoutParams() {
        createContainerParams();
        createContentParams();
    }

    private void createContainerParams() {
        // The header takes the ad image's width, so the icon and label line up with the image's
        // edges.
        rootParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

        int dimension = DimensionUtils.dpToPx(activity, DimensionUtils.ICON_SIZE);
        iconParams = new RelativeLayout.LayoutParams(
                dimension,
                dimension);
        iconParams.rightMargin = DimensionUtils.dpToPx(activity, DimensionUtils.SPACING);
        iconParams.topMargin = DimensionUtils.dpToPx(activity, DimensionUtils.SPACING);
        // Right alignment puts the icon at the far side of the header, opposite the label.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);

        labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = DimensionUtils.dpToPx(activity, DimensionUtils.SPACING);
        labelParams.topMargin = DimensionUtils.dpToPx(activity, DimensionUtils.SPACING);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        // From API 17, start/end rules and margins are added alongside the left/right ones, so the
        // header mirrors correctly in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= 17) {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
            iconParams.setMarginEnd(DimensionUtils.dpToPx(activity, DimensionUtils.SPACING));
            labelParams.setMarginStart(DimensionUtils.dpToPx(activity, DimensionUtils.SPACING));
        }
    }

    private void createContentParams() {
        contentParams = new LayoutParams(
                width, height);
    }

    private void fadeInHeader() {
        // The icon and label fade from transparent to opaque together. The listener only toggles
        // the close icon's visibility.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(closeIcon, "alpha", 0, 1);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(label, "alpha", 0, 1);
        AnimatorSet animations = new AnimatorSet();
        animations.playTogether(anim1, anim2);
        playAnimation(animations, closeIcon, true);
    }

    private void slideInAdImage() {
        int endPosition = this.getWidth() + adImageView.getLeft();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(adImageView, "alpha", 0f, 1f);
        // The image starts 500 pixels (not dp) to the left and slides to its laid-out position
        // while fading in.
        ObjectAnimator slide = ObjectAnimator.ofFloat(adImageView, "translationX", -500, 0f);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(fadeIn, slide);
        playAnimation(animationSet, adImageView, false);
    }

    /**
     * AdOverlayView calls this to load the end picture or icon URL into the image.
     */
    public AdImageView getADImage() {
        return adImageView;
    }
}
