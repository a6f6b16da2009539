/*
 * Turns SDK broadcast actions into ADResult callbacks on the listener given at construction.
 * Matching is case-insensitive on the action string. Most branches then clear the show-ad
 * preference and unregister this receiver, so one instance reports one final outcome and stops
 * listening. The view-complete action is the exception: it reports without unregistering, so a
 * later close action is still delivered. The UNREGISTER action, which ADView broadcasts from
 * onDestroy and onConfigurationChanged, only clears the flag and unregisters, with no callback.
 */
package com.dallero.sdk.ADView.ADUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallero.sdk.storage.PreferenceStore;

public class ActionCall extends BroadcastReceiver {

    /**
     * Receives every result and is never null-checked, so the constructor argument must be
     * non-null before any matching broadcast arrives.
     */
    ADResultListener resultListener;

    public ActionCall(ADResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.dallero.sdk.AdView.response_success")) {
            resultListener.onAdResult(ADResultListener.ADResult.adAvailable);
            // An available ad unregisters but leaves the show-ad preference untouched, unlike the
            // failure and close branches below.
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.no_ad_ready")) {
            resultListener.onAdResult(ADResultListener.ADResult.noAdReady);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);

        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.no_ad_available")) {
            resultListener.onAdResult(ADResultListener.ADResult.noAdAvailable);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);

        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.bad_token_used")) {
            resultListener.onAdResult(ADResultListener.ADResult.badTokenUsed);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.internal_error")) {
            resultListener.onAdResult(ADResultListener.ADResult.internalError);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLICKED")) {
            resultListener.onAdResult(ADResultListener.ADResult.adClicked);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED")) {
            resultListener.onAdResult(ADResultListener.ADResult.adImageClosed);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW")) {
            resultListener.onAdResult(ADResultListener.ADResult.adVideoClosedOnView);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED")) {
            resultListener.onAdResult(ADResultListener.ADResult.adVideoClosedAfterFulView);
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.view_complete_ad")) {
            // No unregister here: the receiver stays registered so the close action that follows a
            // fully watched ad still reaches the listener.
            resultListener.onAdResult(ADResultListener.ADResult.adViewCompletely);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.UNREGISTER")) {
            // Tear-down only: the listener hears nothing for this action.
            PreferenceStore.setShowAd(context, false);
            context.unregisterReceiver(this);
        }
    }

}
