package com.dallero.sdk.ui.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallero.sdk.ad.core.AdObject;
import com.dallero.sdk.storage.ResourceFiles;
import com.dallero.sdk.ui.text.DimensionUtils;
import com.dallero.sdk.ui.text.PanelListener;
import com.dallero.sdk.util.AdClickHandler;
import com.dallero.sdk.util.StateStore;
import com.dallero.sdk.util.ViewIdGenerator;

/**
 * View for ad overlay, contains image and infomration
 */
public class AdOverlayView extends RelativeLayout {

    private Activity activity;
    private int orientation;
    private AdObject adData;
    private boolean videoCompleted;
    private PanelListener callback;

    private AdContentView contentView;
    private AdFooterView footer;

    private LayoutParams footerParams;
    private LayoutParams contentParams;

    /**
     * Constructs a view for overlays
     *
     * @param context   context to obtain resources and views from
     * @param attrs     for layout inflation
     * @param defStyle  default style
     * @param mode      orientation of the view
     * @param adObject  information of the content to display
     * @param completed tells us if video was completed
     * @param callback  notified when the shown panel changes
     */
    public AdOverlayView(Activity context, AttributeSet attrs, int defStyle, int mode, AdObject adObject, boolean completed, PanelListener callback) {
        super(context, attrs, defStyle);
        activity = context;
        orientation = mode;
        adData = adObject;
        videoCompleted = completed;
        this.callback = callback;
        // Must run after all fields are set, since initViews reads the activity, orientation, ad
        // data, completion flag and callback.
        initViews();
    }

    /**
     * Constructs a view for overlays
     *
     * @param context   context to obtain resources and views from
     * @param attrs     for layout inflation
     * @param mode      orientation of the view
     * @param adObject  information of the content to display
     * @param completed tells us if video was completed
     * @param callback  notified when the shown panel changes
     */
    public AdOverlayView(Activity context, AttributeSet attrs, int mode, AdObject adObject, boolean completed, PanelListener callback) {
        this(context, attrs, 0, mode, adObject, completed, callback);
    }

    /**
     * Constructs a view for overlays
     *
     * @param context   context to obtain resources and views from
     * @param mode      orientation of the view
     * @param videoData information of the content to display
     * @param completed tells us if video was completed
     * @param callback  notified when the shown panel changes
     */
    public AdOverlayView(Activity context, int mode, AdObject videoData, boolean completed, PanelListener callback) {
        this(context, null, mode, videoData, completed, callback);
    }

    /**
     * Order matters: the footer needs its id and listeners before layout params are built and
     * views are added, and the ad state is applied last so the image loads into an attached
     * content view.
     */
    private void initViews() {
        contentView = new AdContentView(activity, orientation, adData);
        footer = new AdFooterView(activity, orientation);
        // The footer gets a generated id so RelativeLayout rules can refer to it.
        footer.setId(ViewIdGenerator.generateId());
        footer.getBookmark().setOnClickListener(new BookmarkListener());
        footer.getShare().setOnClickListener(new ShareListener());
        createLayouts();
        addViews();
        refreshAdState();
    }

    private void refreshAdState() {
        updateAdState();
    }

    private void updateAdState() {
        // A completed video shows the full ad image, records the view and broadcasts completion;
        // otherwise only the icon is shown with the after-video panel.
        if (videoCompleted) {
            callback.onPanelStateChanged(PanelListener.PanelState.ImageView);
            contentView.getADImage().loadImage(adData.getEndPicUrl());
            // Records the ad as viewed before the completion broadcast goes out, so receivers see
            // the stored state.
            StateStore.setAdView(activity, 1);
            activity.sendBroadcast(new Intent("com.dallero.sdk.View.view_complete_ad"));
        } else {
            callback.onPanelStateChanged(PanelListener.PanelState.AfterVideoView);
            contentView.getADImage().loadImage(adData.getIconUrl());
        }
        // Semi-transparent black: alpha BF is 191 of 255, about 75% opacity over the content
        // behind.
        setRootViewBackgroundColor(Color.parseColor("#BF000000"));
    }

    private void addViews() {
        // The footer is added but kept invisible; it still takes layout space, unlike GONE.
        footer.setVisibility(INVISIBLE);
        addView(contentView, contentParams);
        addView(footer, footerParams);
    }

    private void createLayouts() {
        createContentParams();
        createFooterParams();
    }

    private void createContentParams() {
        contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        contentParams.addRule(CENTER_HORIZONTAL, 1);
        contentParams.addRule(CENTER_VERTICAL, 1);
    }

    private void createFooterParams() {
        footerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        int space = DimensionUtils.dpToPx(activity, DimensionUtils.SPACING);
        footerParams.addRule(ALIGN_PARENT_BOTTOM, 1);
        // No bottom margin, so the footer sits flush with the parent's bottom edge.
        footerParams.setMargins(space, space, space, 0);
    }

    private class BookmarkListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Each click flips the stored state, and the icon follows it.
            StateStore.setAdBookmarked(activity, StateStore.getAdBookmarked(activity) == 1 ? 0 : 1);
            if (StateStore.getAdBookmarked(activity) == 1) {
                footer.getBookmark().setImageFile(ResourceFiles.bookmarkedIconName);
            } else {
                footer.getBookmark().setImageFile(ResourceFiles.bookmarkIconName);
            }
        }
    }

    private class ShareListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The share state is stored before the chooser starts, so it is recorded even if the
            // user cancels the chooser.
            StateStore.setAdShare(activity, 1);
            shareAd();
        }
    }

    private void shareAd() {
        // Plain-text body: a fixed prefix, then the action label, then the action target, e.g.
        // "Label: target".
        String shareBody = "Adnova\n" + AdClickHandler.getActionLabel(adData.getActionType()) + ": " + adData.getAction();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is shown so the user picks the app each time rather than using a default
        // handler.
        activity.startActivity(Intent.createChooser(sharingIntent,
                "اشتراک گذاری تبلیغ"));
    }

    /**
     * Sets a background color fro itself
     *
     * @param color color to set
     */
    private void setRootViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Gets the orientation of the view
     *
     * @return orientation constant
     */
    public int getOrienataion() {
        return orientation;
    }

    /**
     * Returns the footer view
     *
     * @return footer view instance
     */
    public AdFooterView getmFooter() {
        return footer;
    }
}
