/*
 * Exposes static entry points for a Unity game to reach the adPlay plugin. `init` must run first:
 * it stores the activity and registers a listener that turns each plugin callback into a Unity
 * message. The two show methods use the stored activity to run on the UI thread. The setter, check
 * and dispose methods call the plugin directly on whatever thread called them.
 */
package ir.garnoRen.Unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import ir.garnoRen.plugin.adPlay;
import ir.garnoRen.plugin.adPlayListener;
import ir.garnoRen.plugin.noProguard;

public class UniyInterface implements noProguard
{
    /**
     * Set by init and read only by the two show methods to reach the UI thread, so calling either
     * of them before init throws on this null.
     */
    static Activity mActivity = null;

    public static void sendUnityMessage(String method, String message)
    {
        // The receiver is always the Unity game object named "adPlay"; method is the script method
        // to invoke and message is its single string argument.
        UnityPlayer.UnitySendMessage("adPlay", method, message);
    }

    public static void init(Activity _mActivity, String _appId, String _devId)
    {
        mActivity = _mActivity;
        // Each callback is forwarded under its own name; booleans arrive in Unity as "true" or
        // "false", and the two callbacks without data send an empty string.
        adPlay.init(_mActivity, _appId, _devId, new adPlayListener()
        {
            @Override
            public void onAdComplete(boolean rewardBase)
            { sendUnityMessage("onAdComplete", Boolean.toString(rewardBase)); }

            @Override
            public void onAdAvailable(boolean rewardBase)
            { sendUnityMessage("onAdAvailable", Boolean.toString(rewardBase)); }

            @Override
            public void onAdFail()
            { sendUnityMessage("onAdFail", ""); }

            @Override
            public void onInstallationComplete()
            { sendUnityMessage("onInstallationComplete", ""); }
        });

        // Runs only after the listener is registered, each time init is called.
        adPlay.setPlatform("unity");
    }

    public static void dispose(boolean showDialogue)
    {
        adPlay.dispose();
    }

    public static void showFullscreenBannerAd()
    {
        // Posted to the UI thread because Unity calls these methods from its own thread; the call
        // returns before the ad is shown.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                adPlay.showFullscreenBannerAd();
            }

        });
    }

    public static void showAd(boolean rewardBase)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                adPlay.showAd(rewardBase);
            }

        });
    }

    public static void setTestMode(boolean enable)
    {
        adPlay.setTestMode(enable);
    }

    public static boolean checkAdAvailability(boolean rewardBase)
    {
        // Not posted to the UI thread: the result is computed and returned synchronously on the
        // caller's thread.
        return adPlay.checkAdAvailability(rewardBase);
    }

    public static boolean checkFullscreenBannerAvailability()
    {
        return adPlay.checkFullscreenBannerAvailability();
    }
}
