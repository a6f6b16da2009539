// Stand-in for the adPlay ad SDK (an ad service, not rebuilt). It holds no ads: between init and
// dispose it says an ad is available and reports each shown ad as completed through the
// listener; before init or after dispose it has no listener, so no ad is available.
package ir.garnoRen.plugin;

import android.app.Activity;
import android.util.Log;

public class adPlay {

    private static adPlayListener listener;

    public static void init(Activity activity, String appId, String devId, adPlayListener adListener) {
        listener = adListener;
        Log.i("adPlay", "init " + appId + " " + devId);
    }

    public static void setPlatform(String name) {
    }

    public static void setTestMode(boolean enable) {
    }

    public static boolean checkAdAvailability(boolean rewardBase) {
        if (listener == null) {
            return false;
        }
        listener.onAdAvailable(rewardBase);
        return true;
    }

    public static boolean checkFullscreenBannerAvailability() {
        return listener != null;
    }

    public static void showAd(boolean rewardBase) {
        if (listener != null) {
            listener.onAdComplete(rewardBase);
        }
    }

    public static void showFullscreenBannerAd() {
        if (listener != null) {
            listener.onAdComplete(false);
        }
    }

    public static void dispose() {
        listener = null;
    }
}
