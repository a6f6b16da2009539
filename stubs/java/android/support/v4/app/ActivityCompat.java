// Stand-in for the Android support library's ActivityCompat (not served by the registries): the
// permission calls go straight to the platform calls.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    /**
     * The support library checks the API level first; this always calls
     * Activity.requestPermissions, which exists only from API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
