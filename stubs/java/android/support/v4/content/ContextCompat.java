// Stand-in for the Android support library's ContextCompat (not served by the registries): the
// permission check goes straight to the platform call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * The support library uses Context.checkPermission, valid on every API;
     * Context.checkSelfPermission exists only from API 23.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
