/*
 * Requests an ad from the server and routes the answer to the listener, to the ad screen, or to
 * local storage. Both requestAd overloads check internet access first and then call fetchAd; the
 * first asks for a given ad id and tariff, the second for any ad. fetchAd runs an AsyncTask:
 * before the request it registers an ActionCall receiver for the actions in createIntentFilter, in
 * the background it posts the JSON from buildRequestJson, and back on the main thread it parses
 * the answer with AdObject. Depending on the code it opens ADView, stores the ad in AdDatabase, or
 * broadcasts a result through sendResultBroadcast; every path except code 2002 sets the show-ad
 * flag in PreferenceStore to false.
 */
package com.dallero.sdk.ad.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ActionCall;
import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.a.network.AdCallback;
import com.dallero.sdk.a.network.ApiUrls;
import com.dallero.sdk.a.network.HttpHelper;
import com.dallero.sdk.a.network.InternetChecker;
import com.dallero.sdk.a.tracking.LocationHelper;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.PreferenceStore;
import com.dallero.sdk.util.OrientationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a new ad based upon the parameters the publisher has passed.
 * <p/>
 * <p>Contains:</p>
 * <p>{@linkplain #requestAd(android.app.Activity, int, boolean, int, int, com.dallero.sdk.ADView.ADUtils.ADResultListener, boolean)}</p>
 * <p>{@linkplain #requestAd(android.app.Activity, int, boolean, com.dallero.sdk.ADView.ADUtils.ADResultListener, boolean)}</p>
 * <p>{@linkplain #createIntentFilter()}</p>
 * <p>{@linkplain #buildRequestJson(android.content.Context, int)}</p>
 * <p>{@linkplain #addAdIdAndTariff(org.json.JSONObject, int, int)}</p>
 * <p>{@linkplain #fetchAd(android.app.Activity, int, boolean, boolean, int, int, com.dallero.sdk.ADView.ADUtils.ADResultListener, boolean)}</p>
 * <p>{@linkplain #sendResultBroadcast(android.content.Context, int, int, boolean)}</p>
 */
public class AdRequester {

    /**
     * Request for an advertisement
     *
     * @param activity    The context of the {@link android.app.Activity}
     * @param adType      Type of the advertisement
     * @param storeOnly   Set if the advertisement object has to be displayed or just stored in the database
     * @param adId        The ID of the advertisement
     * @param tariff      The cost of the advertisement
     * @param listener    The {@link ADResultListener} you have implemented
     * @param closeEnable Will display the close button if {@code true}
     */
    public static void requestAd(final Activity activity, final int adType, final boolean storeOnly, final int adId, final int tariff, final ADResultListener listener, final boolean closeEnable) {

        // fetchAd runs only after the check reports access, and withTariff is true, so adId and
        // tariff go into the request body.
        InternetChecker.checkInternet(activity, new AdCallback() {
            @Override
            public void onResult(int code) {
                if (code == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    fetchAd(activity, adType, storeOnly, true, adId, tariff, listener, closeEnable);
                } else {
                    // Without access no request is made: the show-ad flag is cleared and the
                    // listener receives noInternetAccess directly, not through a broadcast.
                    PreferenceStore.setShowAd(activity, false);
                    listener.onAdResult(ADResultListener.ADResult.noInternetAccess);
                }

            }
        });
    }

    /**
     * Request for an advertisement
     *
     * @param activity    The context of the {@link android.app.Activity}
     * @param adType      Type of the advertisement
     * @param storeOnly   Set if the advertisement object has to be displayed or just stored in the database
     * @param listener    The {@link ADResultListener} you have implemented
     * @param closeEnable Will display the close button if {@code true}
     */
    public static void requestAd(final Activity activity, final int adType, final boolean storeOnly, final ADResultListener listener, final boolean closeEnable) {

        InternetChecker.checkInternet(activity, new AdCallback() {
            @Override
            public void onResult(int code) {
                if (code == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    // withTariff is false, so the zeros are never added to the body; adId 0 is
                    // still what fetchAd uses for the stored-ad lookup on code 2002.
                    fetchAd(activity, adType, storeOnly, false, 0, 0, listener, closeEnable);
                } else {
                    PreferenceStore.setShowAd(activity, false);
                    listener.onAdResult(ADResultListener.ADResult.noInternetAccess);
                }

            }
        });
    }

    /**
     * Lists every action the ActionCall receiver is registered for. Five of them
     * (response_success, internal_error, bad_token_used, no_ad_ready and no_ad_available) are the
     * ones sendResultBroadcast sends, and a broadcast whose action is missing here never reaches
     * the listener.
     */
    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallero.sdk.AdView.response_success");
        intentFilter.addAction("com.dallero.sdk.AdView.internal_error");
        intentFilter.addAction("com.dallero.sdk.AdView.bad_token_used");
        intentFilter.addAction("com.dallero.sdk.AdView.no_ad_ready");
        intentFilter.addAction("com.dallero.sdk.AdView.no_ad_available");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLICKED");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLOSED");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW");
        intentFilter.addAction("com.dallero.sdk.View.view_complete_ad");
        intentFilter.addAction("com.dallero.sdk.AdView.UNREGISTER");
        return intentFilter;
    }

    /**
     * Collects the token, device id, test mode, screen orientation, package name and stored
     * latitude and longitude into the request body. The object is created before the first put, so
     * if a put throws, the keys written before it remain and that partly filled object is still
     * returned and sent.
     */
    private static JSONObject buildRequestJson(Context context, int adType) {
        JSONObject jsonObject = null;
        String token = PreferenceStore.getToken(context);
        int deviceId = PreferenceStore.getDeviceId(context);
        boolean isTestMode =PreferenceStore.isTestMode(context);
        int orientation = OrientationHelper.getOrientation(context);
        try {
            jsonObject = new JSONObject();
            jsonObject.put("adType", adType);
            jsonObject.put("orientation", orientation);
            jsonObject.put("token", token);
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("isTestMode", isTestMode);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("sdkVersion", "1.1.1");
            jsonObject.put("lat", PreferenceStore.getLat(context));
            jsonObject.put("lon", PreferenceStore.getLon(context));

        } catch (JSONException je) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11114 ------>>>");
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15101 ------>>>");
        }
        return jsonObject;
    }

    /**
     * Adds the two keys to the same object and returns it; fetchAd calls this only when withTariff
     * is set.
     */
    private static JSONObject addAdIdAndTariff(JSONObject object, int adId, int tariff) {
        try {
            object.put("adId", adId);
            object.put("tariff", tariff);
        } catch (JSONException je) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11113 ------>>>");
        }
        return object;
    }

    /**
     * withTariff chooses both the endpoint and whether adId and tariff are added, and adId is also
     * the key used to load the stored ad when the server answers 2002.
     */
    private static void fetchAd(final Activity activity, final int adType, final boolean storeOnly, final boolean withTariff, final int adId, final int tariff, final ADResultListener listener, final boolean closeEnable) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                JSONObject jsonObject = buildRequestJson(activity, adType);
                String adEndpoint = ApiUrls.adEndpoint(withTariff);
                if (withTariff)
                    jsonObject = addAdIdAndTariff(jsonObject, adId, tariff);
                // httpPost's string is handed to onPostExecute, where null is reported as
                // internalError.
                return HttpHelper.httpPost(jsonObject, adEndpoint);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background request, so the receiver is
                // already registered when onPostExecute broadcasts the result.
                LocationHelper.getLocation(activity);
                ActionCall actionCall = new ActionCall(listener);
                IntentFilter intentFilter = createIntentFilter();
                // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
                // from other apps are not delivered to it; older versions lack that overload.
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.registerReceiver(actionCall, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(actionCall, intentFilter);
                }
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                // With no body the listener gets internalError directly, and no result broadcast
                // is sent.
                if (res == null) {
                    listener.onAdResult(ADResultListener.ADResult.internalError);
                    PreferenceStore.setShowAd(activity, false);
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 231 ------>>>");
                } else {
                    final AdObject ad = new AdObject().parseAd(activity, res);
                    // An answer without a message is reported once, as internalError.
                    if (ad.getResponseMessage() == null) {
                        listener.onAdResult(ADResultListener.ADResult.internalError);
                        PreferenceStore.setShowAd(activity, false);
                        return;
                    }
                    int showCode = ad.getResponseCode();
                    // 2002: show the ad already stored under the given id
                    if (showCode == 2002) {
                        Intent v = new Intent(activity, ADView.class);
                        // The ad comes from the database by the adId passed to fetchAd, not from
                        // the freshly parsed answer, and no result broadcast is sent on this path.
                        v.putExtra("KEY_AD_OBJECT", new AdDatabase(activity).findAdvertisementById(adId));
                        v.putExtra("closeEnable", closeEnable);
                        activity.startActivity(v);
                    } else {
                        // Maps the raw code to a response type that both sendResultBroadcast and
                        // the branches below compare with the ErrorCodes constants.
                        int actionType = ErrorCodes.serverResponseType(showCode);
                        // For every code other than 2002, the broadcast goes out before the ad
                        // screen opens or the ad is stored.
                        sendResultBroadcast(activity, showCode, actionType, storeOnly);
                        if (actionType == ErrorCodes.RESPONSE_SUCCESS && !storeOnly) {
                            Intent v = new Intent(activity, ADView.class);
                            v.putExtra("KEY_AD_OBJECT", ad);
                            v.putExtra("closeEnable", closeEnable);
                            activity.startActivity(v);
                        } else if (actionType == ErrorCodes.RESPONSE_SUCCESS && storeOnly) {
                            String timeAndDate;
                            // The stored timestamp uses the 24-hour clock, for example
                            // 5/3/2024 14:15:09.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
                            timeAndDate = sdf.format(new Date());
                            // A store-only success is saved with this timestamp instead of opening
                            // ADView.
                            new AdDatabase(activity).insertAdvertisement(ad, timeAndDate);
                            PreferenceStore.setShowAd(activity,false);
                        }
                    }
                }
            }

        }.execute();
    }

    /**
     * Picks one action from the response type and, for user errors, from the exact code. Only a
     * success on a store-only request keeps the show-ad flag; every other call clears it before
     * the action is chosen. For example, a user error with CODE_NO_AD_AVAILABLE sends
     * no_ad_available.
     */
    private static void sendResultBroadcast(Context context, int showCode, int responseType, boolean storeOnly) {
        Intent intent;
        String action = null;
        // response types: 2 success, 3 internal error, 4 limitation
        if (responseType == ErrorCodes.RESPONSE_SUCCESS && storeOnly) {
            action = "com.dallero.sdk.AdView.response_success";
            Log.i("Dallero", "Success response result");
        } else {
            PreferenceStore.setShowAd(context, false);
            if (responseType == ErrorCodes.RESPONSE_SYSTEM_ERROR) {
                action = "com.dallero.sdk.AdView.internal_error";
                Log.i("Dallero", "Internal response result");
            } else if (responseType == ErrorCodes.RESPONSE_USER_ERROR) {
                if (showCode == ErrorCodes.CODE_TOKEN_NOT_FOUND) {
                    action = "com.dallero.sdk.AdView.bad_token_used";
                    Log.i("Dallero", "Bad token response result");
                } else if (showCode == ErrorCodes.CODE_NO_AD_AVAILABLE) {
                    action = "com.dallero.sdk.AdView.no_ad_available";
                    Log.i("Dallero", "no ad available result");
                } else if (showCode == ErrorCodes.CODE_NO_AD_READY) {
                    action = "com.dallero.sdk.AdView.no_ad_ready";
                    Log.i("Dallero", "no ad ready result");
                }
            }
        }
        // The intent carries only the action and no extras, and the ActionCall receiver registered
        // in fetchAd picks it up through the filter.
        intent = new Intent(action);
        context.sendBroadcast(intent);
    }

}
