package ir.tapsell.tapsellvideosdk.services.models.report;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Details of the app and user sent with each suggestions request.
 */
public class UserExtraInfo {

    private static UserExtraInfo instance;

    private String appVersionName;
    private String language;

    /**
     * Built once; later calls ignore their context, so the version and language are those of the
     * first call.
     */
    public static UserExtraInfo getInstance(Context context) {
        if (instance == null) {
            instance = new UserExtraInfo();
            try {
                instance.appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // On failure appVersionName stays null, but language is still set.
                e.printStackTrace();
            }
            instance.language = Locale.getDefault().getLanguage();
        }
        return instance;
    }
}
