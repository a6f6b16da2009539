/*
 * Callback contract for ad outcomes: each ADResult constant names one result delivered through
 * onAdResult, mostly by ActionCall.
 */
package com.dallero.sdk.ADView.ADUtils;

public interface ADResultListener {
     enum ADResult {
         noInternetAccess,
        badTokenUsed,
        noAdAvailable,
        noAdReady,
        internalError,
        adAvailable,
        adViewCompletely,
        adClicked,
        adImageClosed,
        adVideoClosedAfterFulView,
        adVideoClosedOnView
    }
    void onAdResult(ADResult adResult);
}
