package com.dallero.sdk.ui.text;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes of the ad views in dp, and their conversion to pixels.
 */
public class DimensionUtils {

    public static final int ICON_SIZE = 32;
    public static final int SPACING = 8;
    public static final int PADDING = 2;
    public static final int SPINNER_SIZE = 40;
    public static final int MARGIN = 16;
    public static final int ICON_MARGIN = 12;
    public static final int PROGRESS_HEIGHT = 4;
    public static final int LOADING_SIZE = 24;

    public static int dpToPx(Context context, int dp) {
        // For example, ICON_SIZE 32 at density 1.5 gives 48 px, and PADDING 2 at density 0.75
        // gives 1.5, which rounds to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int toPixels(Context context, int dp) {
        // Same result as dpToPx.
        return dpToPx(context, dp);
    }
}
