package com.dallero.sdk.ui.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dallero.sdk.storage.ResourceFiles;

/**
 * Bottom control set in the ad view
 * */
public class AdFooterView extends LinearLayout {

    private ActionButton bookmarkButton;
    private ActionButton shareButton;
    private ActionButton homeButton;
    private int orientation;
    private Context context;
    LayoutParams buttonParams;

    /**
     * Constructs the footer
     *
     * @param context context to obtain resources from
     */
    public AdFooterView(Context context, int orientation) {
        this(context, null, orientation);
    }

    /**
     * Constructs the footer
     *
     * @param context context to obtain resources from
     * @param attrs   attributes of footer
     */
    public AdFooterView(Context context, AttributeSet attrs, int orientation) {
        this(context, attrs, 0, orientation);
    }

    /**
     * Constructs the footer
     *
     * @param context  context to obtain resources from
     * @param attrs    attributes of footer
     * @param defStyle style of footer
     */
    public AdFooterView(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle);
        this.context = context;
        this.orientation = mode;
        setOrientation(HORIZONTAL);
        // Three buttons with weight 1 each split the width equally, since width 0 lets the weight
        // decide.
        setWeightSum(3);
        buttonParams = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        buttonParams.gravity = Gravity.CENTER;
        createButtons();
    }

    private void createButtons() {
        shareButton = new ActionButton(context, orientation);
        homeButton = new ActionButton(context, orientation);
        bookmarkButton = new ActionButton(context, orientation);
        shareButton.setGravity(Gravity.CENTER);
        bookmarkButton.setGravity(Gravity.CENTER);
        homeButton.setGravity(Gravity.CENTER);
        // All three buttons share one LayoutParams instance, so changing it affects every button.
        shareButton.setLayoutParams(buttonParams);
        homeButton.setLayoutParams(buttonParams);
        bookmarkButton.setLayoutParams(buttonParams);
        setLabels();
        addButtons();
    }

    /**
     * Indices 0, 1 and 2 map to share, home and bookmark in setLabels.
     */
    String[] labels = {"بقیه هم اینو ببینند", "خانه", "بعدا هم اینو ببینم"};

    private void setLabels() {
        shareButton.setText(labels[0]);
        shareButton.setImageFile(ResourceFiles.shareIconName);
        homeButton.setText(labels[1]);
        homeButton.setImageFile(ResourceFiles.homeIconName);
        bookmarkButton.setText(labels[2]);
        bookmarkButton.setImageFile(ResourceFiles.bookmarkIconName);
    }

    private void addButtons() {
        // Order left to right: share, home, bookmark.
        addView(shareButton);
        addView(homeButton);
        addView(bookmarkButton);
    }

    /**
     * Returns the button that sets bookmark
     *
     * @return action button for bookmark
     */
    public ActionButton getBookmark() {
        return bookmarkButton;
    }

    /**
     * Gets the button that takes to home
     *
     * @return action button for home
     */
    public ActionButton getHome() {
        return homeButton;
    }

    /**
     * Gets the button that shares the page
     *
     * @return action button for share
     */
    public ActionButton getShare() {
        return shareButton;
    }
}
