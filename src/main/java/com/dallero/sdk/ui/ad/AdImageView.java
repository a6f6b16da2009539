package com.dallero.sdk.ui.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.ui.text.DimensionUtils;

/**
 * View hierachy for image with rounded corner
 */
public class AdImageView extends RelativeLayout {

    private Context context;

    private ImageView imageView;
    private ProgressBar progressBar;

    /**
     * Constructs the adimageview
     *
     * @param context context to manage resources
     */
    public AdImageView(Context context) {
        this(context, null);
    }

    /**
     * Constructs for inflation
     *
     * @param context context used for resources
     * @param attrs   attributes of the view
     */
    public AdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs for inflation
     *
     * @param context  context used for resources
     * @param attrs    attributes of the view
     * @param defStyle default style
     */
    public AdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        initBackground();
    }

    /**
     * Creates image view with a progresbar on views hierachy
     */
    private void initViews() {
        imageView = new ImageView(context);
        progressBar = new ProgressBar(context);
        // Hidden until loadImage starts a load.
        progressBar.setVisibility(INVISIBLE);

        LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_HORIZONTAL, 1);
        progressParams.addRule(CENTER_VERTICAL, 1);

        LayoutParams imageParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = DimensionUtils.dpToPx(context, DimensionUtils.PADDING);
        imageView.setPadding(padding, padding, padding, padding);
        // The image fills the layout and the progress bar is added after it so it draws on top,
        // centered.
        addView(imageView, imageParams);
        addView(progressBar, progressParams);
    }

    private void initBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Corner radius and stroke width are converted from dp to pixels so they scale with screen
        // density.
        drawable.setCornerRadius(DimensionUtils.dpToPx(context, DimensionUtils.SPACING));
        drawable.setColor(Color.parseColor("#DDDDDD"));
        drawable.setStroke(DimensionUtils.dpToPx(context, DimensionUtils.PADDING), Color.parseColor("#FFFFFF"));
        // setBackground exists only from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Loads image into this view with url
     *
     * @param url of resource
     */
    public void loadImage(String url) {
        // The view is disabled while loading; re-enabling is left to the image loading code.
        this.setEnabled(false);
        progressBar.setVisibility(VISIBLE);
        AdManager.loadImageWithProgress(context, url, imageView, progressBar);
    }

    /**
     * Gets the image view
     *
     * @return object of image view
     */
    public ImageView getAdImage() {
        return imageView;
    }
}
