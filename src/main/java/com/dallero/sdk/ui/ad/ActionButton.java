package com.dallero.sdk.ui.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallero.sdk.storage.ResourceFiles;
import com.dallero.sdk.ui.text.DimensionUtils;
import com.dallero.sdk.ui.text.FontTextView;
import com.dallero.sdk.ui.text.ResourceNotFoundException;

import java.io.File;

/**
 * Button with an icon and a label
 */
public class ActionButton extends LinearLayout {

    private Context context;
    private int orientation;
    private ImageView icon;
    private FontTextView label;
    private int imageRes;

    /**
     * Constructs the action button
     *
     * @param context context to obtain resources from
     */
    public ActionButton(Context context, int orientation) {
        this(context, null, orientation);
    }

    /**
     * Constructs the action button
     *
     * @param context context to obtain resources from
     * @param attrs   attributes of the view
     */
    public ActionButton(Context context, AttributeSet attrs, int orientation) {
        this(context, attrs, 0, orientation);
    }

    /**
     * Constructs the action button
     *
     * @param context  context to obtain resources from
     * @param attrs    attributes of view
     * @param defStyle style of the view
     * @param mode     vertical or horizontal layout
     */
    public ActionButton(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle);
        this.context = context;
        orientation = mode;
        initLayout();
    }

    private void initLayout() {
        // Portrait stacks the icon over the label; any other value puts them side by side.
        this.setOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? VERTICAL : HORIZONTAL);
        createIcon();
        createLabel();
        addChildViews();
    }

    private void createLabel() {
        label = new FontTextView(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER;
        label.setLayoutParams(labelParams);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    private void createIcon() {
        icon = new ImageView(context);
        int iconSize = DimensionUtils.dpToPx(context, DimensionUtils.ICON_SIZE);
        LayoutParams buttonParams = new LayoutParams(iconSize, iconSize);
        buttonParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(buttonParams);
        icon.setAdjustViewBounds(true);
    }

    private void addChildViews() {
        // In landscape the label comes before the icon, so the label sits to the left.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            addView(icon);
            addView(label);
        } else {
            addView(label);
            addView(icon);
        }
    }

    /**
     * Gets the icon view
     *
     * @return image view
     */
    public ImageView getmIcon() {
        return icon;
    }

    /**
     * Gets the textview
     *
     * @return label textview
     */
    public FontTextView getmText() {
        return label;
    }

    /**
     * Sets the image icon to button corresponding to the given name
     *
     * @param imageName name to use for selecting resource
     */
    public void setImageFile(String imageName) {
        File imageFile = ResourceFiles.getFile(context, imageName);
        icon.setImageURI(Uri.fromFile(imageFile));
    }

    /**
     * Sets the icon to selected resource
     *
     * @param imageRes id of resource
     */
    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;

        // When no drawable is found, a stack trace is printed and the previous icon is kept
        // instead of throwing to the caller.
        Drawable drawable = null;
        try {
            drawable = ResourcesCompat.getDrawable(context.getResources(), imageRes, null);
        } catch (Resources.NotFoundException ignored) {
        }
        if (drawable == null) {

            try {
                throw new ResourceNotFoundException("No resource found. Did you add library drawables completely?");
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            icon.setImageResource(imageRes);
        }
    }

    /**
     * Sets the label to CharSequence
     *
     * @param seq string
     */
    public void setText(CharSequence seq) {
        // Converts to String so the String overload is chosen; a null sequence throws here.
        String str = seq.toString();
        setText(str);
    }

    /**
     * Sets the label
     *
     * @param seq string to set to label
     */
    public void setText(String seq) {
        label.setText(seq);
    }
}
