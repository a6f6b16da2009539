package ir.tapsell.tapsellvideosdk.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Example: at density 2, 10 dp gives 20 px. sp also follows the user's font scale.
     */
    public static float dpToPx(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float spToPx(Resources resources, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
