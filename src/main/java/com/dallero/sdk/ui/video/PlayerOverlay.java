/*
 * Builds a fixed overlay for a video player: a close icon in the top-right corner, a mute icon in
 * the top-left, a bottom row holding a horizontal progress bar and a remaining-time label, and a
 * loading spinner in the bottom-right. From API 17 the side of each corner follows the layout
 * direction. The constructor runs three steps in a fixed order: create the views, build their
 * layout params, then add them, because adding needs both. Nothing here reacts to playback. The
 * getters hand the views to outside code, which drives the progress, time text, spinner and
 * clicks.
 */
package com.dallero.sdk.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.storage.ResourceFiles;
import com.dallero.sdk.ui.text.DimensionUtils;
import com.dallero.sdk.ui.text.FontTextView;

public class PlayerOverlay extends RelativeLayout {
    /**
     * Kept so that each create method can build views and convert dimensions to pixels with this
     * context.
     */
    private Context context;

    private ProgressBar progressBar;
    private ProgressBar loadingSpinner;

    private ImageView closeButton;
    private ImageView muteButton;
    private FontTextView remainingTimeView;

    private LinearLayout progressLayout;

    private RelativeLayout.LayoutParams closeParams;
    private RelativeLayout.LayoutParams muteParams;
    private RelativeLayout.LayoutParams bottomParams;
    private LinearLayout.LayoutParams progressParams;
    private RelativeLayout.LayoutParams loadingParams;
    private LinearLayout.LayoutParams remainingTimeParams;

    public PlayerOverlay(Context context) {
        this(context, null);
    }

    public PlayerOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Views come first because createProgressDrawable and addViews read the view fields, and
        // every params object must exist before addViews passes it in.
        createViews();
        createLayoutParams();
        addViews();
    }

    private void createLayoutParams() {
        createRemainingTimeParams();
        createProgressParams();
        createBottomParams();
        createCloseParams();
        createMuteParams();
        createLoadingParams();
    }

    private void addViews() {
        addView(closeButton, closeParams);
        addView(muteButton, muteParams);
        // The bar and the time label go into the horizontal row first, and the row is then placed
        // as a single child at the bottom of the overlay.
        progressLayout.addView(progressBar, progressParams);
        progressLayout.addView(remainingTimeView, remainingTimeParams);
        addView(progressLayout, bottomParams);
        // Added last, so the spinner is drawn above the earlier children wherever they overlap.
        addView(loadingSpinner, loadingParams);
    }

    private void createViews() {
        closeButton = new ImageView(context);
        muteButton = new ImageView(context);
        // The horizontal style gives a determinate bar whose drawable is replaced in
        // createProgressDrawable. The spinner uses the default indeterminate style.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        loadingSpinner = new ProgressBar(context);
        remainingTimeView = new FontTextView(context);

        remainingTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        remainingTimeView.setTextColor(Color.parseColor("#EEEEEE"));
        remainingTimeView.setGravity(Gravity.CENTER);

        progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setGravity(Gravity.CENTER);

        // Both icon images are read from files that ResourceFiles.getFile resolves, not from
        // packaged resources. The mute icon starts on the volume-enabled image.
        closeButton.setImageURI(Uri.fromFile(ResourceFiles.getFile(context, ResourceFiles.clearIconName)));
        muteButton.setImageURI(Uri.fromFile(ResourceFiles.getFile(context, ResourceFiles.volumeEnableIconName)));

        createProgressDrawable();
    }

    /**
     * Replaces the bar's drawable with two layers: a solid fill underneath, and a colored fill
     * wrapped in a horizontal ClipDrawable anchored at the start edge.
     */
    private void createProgressDrawable() {
        ShapeDrawable backgroundShape = new ShapeDrawable(); // gray background for ProgressBar
        backgroundShape.getPaint().setStyle(Paint.Style.FILL);
        backgroundShape.getPaint().setColor(Color.parseColor("#CCCCCC"));

        ShapeDrawable progressShape = new ShapeDrawable();
        progressShape.getPaint().setStyle(Paint.Style.FILL);
        progressShape.getPaint().setColor(Color.parseColor("#1D4477"));

        ClipDrawable progressClip = new ClipDrawable(progressShape, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{backgroundShape, progressClip});
        // These ids let ProgressBar find the layers. It sets the level of the progress layer from
        // the progress value, so with max 100 and progress 30 the clip shows the first 30% of the
        // width while the background layer stays whole.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layer);
    }

    private void createCloseParams() {
        int size = DimensionUtils.toPixels(context, DimensionUtils.ICON_SIZE);
        int margin = DimensionUtils.toPixels(context, DimensionUtils.ICON_MARGIN);

        closeParams = new RelativeLayout.LayoutParams(size, size);
        // Pins the close icon to the top-right. From API 17 the END rule is added as well, so the
        // corner follows the layout direction, while older versions only get RIGHT.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
        }
        // The same margin on all four sides keeps the icon off both the top edge and the side
        // edge.
        closeParams.setMargins(margin, margin, margin, margin);
    }

    private void createMuteParams() {
        int size = DimensionUtils.toPixels(context, DimensionUtils.ICON_SIZE);
        int margin = DimensionUtils.toPixels(context, DimensionUtils.ICON_MARGIN);

        muteParams = new RelativeLayout.LayoutParams(size, size);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        // Mirror of the close params: top-left, plus START from API 17.
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            muteParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
        }
        muteParams.setMargins(margin, margin, margin, margin);
    }

    private void createBottomParams() {
        // Full width, so the row's weights divide the overlay's whole width. The height wraps the
        // taller of the bar and the label.
        bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
    }

    private void createProgressParams() {
        int height = DimensionUtils.toPixels(context, DimensionUtils.PROGRESS_HEIGHT);
        // A width of 0 with a weight lets LinearLayout split the row. Weights 9 and 1 give the bar
        // 9/10 and the label 1/10, so a 1000 px row yields 900 px and 100 px. The bar's height is
        // PROGRESS_HEIGHT converted to pixels.
        progressParams = new LinearLayout.LayoutParams(0, height);
        // Bottom gravity keeps the thin bar on the row's lower edge when the label makes the row
        // taller.
        progressParams.gravity = Gravity.BOTTOM;
        progressParams.weight = 9;
    }

    private void createRemainingTimeParams() {
        remainingTimeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        remainingTimeParams.gravity = Gravity.CENTER;
        remainingTimeParams.weight = 1;
    }

    private void createLoadingParams() {
        int size = DimensionUtils.toPixels(context, DimensionUtils.LOADING_SIZE);
        // A square spinner of LOADING_SIZE pixels in the bottom-right corner (bottom-end from API
        // 17), where it can overlap the remaining-time label.
        loadingParams = new RelativeLayout.LayoutParams(size, size);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loadingParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
        }
    }

    public ProgressBar getLoading() {
        return loadingSpinner;
    }

    public ImageView getmClose() {
        return closeButton;
    }

    public ImageView getmMute() {
        return muteButton;
    }

    public ProgressBar getmProgress() {
        return progressBar;
    }

    public FontTextView getmRemainingTime() {
        return remainingTimeView;
    }
}
