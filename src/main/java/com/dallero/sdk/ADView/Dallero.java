package com.dallero.sdk.ADView;

import android.app.Activity;
import android.content.Context;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ADType;
import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.storage.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Static entry point; initialize must be called before the other methods.
 */
public class Dallero {


    private static WeakReference<Activity> mBaseActivity;
    /**
     * private constructor of the dallero class to avoid new instance creation
     */
    private Dallero() {

    }

    /*************Dallero Private methods************/

    private static void createNewAd(Activity activity, int adType, boolean isCheck, ADResultListener listener, boolean isCloseEnable) {
        // isCheck true asks only whether an ad is available, without showing it.
        AdManager.showAd(activity, adType, isCheck, listener, isCloseEnable);
    }

    /*************Dallero Public methods************/

    /**
     * you can use this method to check if an ad is available or not.
     *
     * @param activity          <li>Activity</li>
     * @param adType            <li>AdType constant</li>
     * @param adResultListener  interface to get ad results.
     */
    public static void hasAvailableAd(Activity activity, int adType, ADResultListener adResultListener) {
        if (validateInputs(activity, adType, adResultListener))
            createNewAd(activity, adType, true, adResultListener, false);
    }

    /**
     * initializing the sdk with the given activity and token.
     *
     * @param yourActivity <b>[required]</b> this parameter must be a valid Activity that user is currently on.
     * @param publicToken  <b>[required]</b> this parameter must not be empty.
     */
    public static void initialize(Activity yourActivity, String publicToken) {
        if (yourActivity == null)
            throw new IllegalArgumentException("activity must not null");
        // Only an empty token is rejected. Passing null here does not throw.
        if ("".equalsIgnoreCase(publicToken))
            throw new IllegalArgumentException("token must not null.");
        mBaseActivity = new WeakReference<>(yourActivity);
        AdManager.prepareResources(yourActivity, publicToken);
    }

    /**
     * this method will set the interval between two ads.
     * suppose you call this method with value of 2 , then after each 2 calls to one of {@link Dallero#showInterstitialAd} method an ad will be shown.
     */
    public static void setAdShowInterval(Context context, int intervalValue) {
        PreferenceStore.setInterval(context, intervalValue);
    }

    /**
     * Stores the test-mode flag in preferences.
     */
    public static void setTestEnable(Context context, boolean mode) {
        PreferenceStore.setTestMode(context, mode);
    }

    /**
     * in your code somewhere that you need to show the ad simply call this method.
     *
     * @param activity          <li>Activity</li>
     * @param adType            <li>AdType constant</li>
     * @param adResultListener  interface to get ad results.
     */
    public static void showAd(Activity activity, int adType, boolean isCloseEnable, ADResultListener adResultListener) {
        // Unlike the other entry points, this method does not validate its inputs.
        createNewAd(activity, adType, false, adResultListener, isCloseEnable);
    }

    /**
     * this method is used to show an interstitial ad to user.
     * this method use the ad interval value provided in the {@link Dallero#setAdShowInterval(Context, int)}.
     *
     * @param activity          <li>Activity</li>
     * @param adType            <li>AdType constant</li>
     * @param adResultListener  interface to get ad results.
     */
    public static boolean showInterstitialAd(Activity activity, int adType,boolean isCloseEnable, ADResultListener adResultListener) {
        boolean shown = false;
        if (validateInputs(activity, adType, adResultListener)) {
            // The counter is incremented before it is read, so with interval 3 the ads appear on
            // calls 3, 6, 9. An interval of 0 makes the modulo throw ArithmeticException.
            PreferenceStore.incrementNumberPassed(activity);
            int number = PreferenceStore.getNumberPassed(activity);
            int interval = PreferenceStore.getInterval(activity);

            if (number % interval == 0) {
                createNewAd(activity, adType, false, adResultListener, isCloseEnable);
                shown = true;
            }
        }
        return shown;
    }


    private static boolean validateInputs(Activity activity, int adType, ADResultListener adResultListener) {

        if (activity == null)
            throw new IllegalArgumentException(
                    "activity must not null. check your activity parameter passed in the method.");
        if (!ADType.isInputValid(adType))
            throw new IllegalArgumentException(
                    "Wrong adType passed. you must pass one of the valid adTypes specified in the AdType class. see AdType Class for more information");
        if (adResultListener == null)
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the method.");
        // Never returns false; every failure throws instead.
        return true;
    }

}
