// Stand-in for the Android support library's ResourcesCompat (not served by the registries): the
// drawable lookup goes straight to the platform call.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    /**
     * The support library uses the one-argument getDrawable below API 21; this always passes the
     * theme.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
