/*
 * Posts suggestion requests for video ads to the server and turns the JSON answer into a Unity
 * message or a callback. fetchSuggestions serves the availability check: it caches whether any
 * suggestion survived filtering and reports connected and available flags to Unity, clearing that
 * cache on failure. requestSuggestions serves the ad flow itself: it clears the cache on every
 * response and hands the first remaining suggestion and the coin amounts to a
 * ServiceSimpleCallback. Both wrap a parameter map in an HttpRequestSample sent as a POST body
 * through HttpConnectionHelper, and handle the response in postPorcess.
 */
package ir.tapsell.tapsellvideosdk.services;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapsellvideosdk.UnityBridge;
import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;
import ir.tapsell.tapsellvideosdk.services.asynchservices.callback.ServiceSimpleCallback;
import ir.tapsell.tapsellvideosdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapsellvideosdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapsellvideosdk.services.models.SuggestionsListResponse;
import ir.tapsell.tapsellvideosdk.services.models.db.CtaAvailabilityState;
import ir.tapsell.tapsellvideosdk.services.models.report.UserExtraInfo;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TapsellServices {

    /**
     * The class has no other fields, so the single instance only provides a shared access point.
     */
    private static TapsellServices instance;

    public static TapsellServices getInstance() {
        if (instance == null) {
            instance = new TapsellServices();
        }
        return instance;
    }

    /**
     * Zero for minAward or type means "not given": minimumAward is then omitted and type falls
     * back to VideoPlay_TYPE (3). The raw arguments, zeros included, are still what gets appended
     * to the Unity message.
     */
    public void fetchSuggestions(int minAward, int type) {
        Activity activity = UnityPlayer.currentActivity;
        Integer suggestionType = type == 0 ? null : type;
        Integer minimumAward = minAward == 0 ? null : minAward;

        Map<String, Object> params = new HashMap<>();
        if (minimumAward != null) {
            params.put("minimumAward", minimumAward);
        }
        params.put("requestType", "2");
        if (suggestionType != null) {
            params.put("type", suggestionType);
        } else {
            params.put("type", DeveloperInterface.VideoPlay_TYPE);
        }
        SharedPrefrencesHandler sp = SharedPrefrencesHandler.getInstance(activity);
        // Merged last, so any entry returned under minimumAward, requestType or type replaces the
        // value set above.
        params.putAll(sp.getAllDoneSuggestions());

        HttpRequestSample<Void, String> request = new HttpRequestSample<Void, String>(ServerAddresses.getSuggestionsUrl(), params, "POST_BODY", activity) {
            @Override
            public String failed(int responseCode, Void passed) {
                // The failure branch of postPorcess never reads result, so null is enough here.
                return null;
            }

            @Override
            public void postPorcess(boolean success, String result) {
                super.postPorcess(success, result);
                if (success) {
                    Gson gson = new Gson();
                    SuggestionsListResponse listResponse = gson.fromJson(result, SuggestionsListResponse.class);

                    // The flag is a Boolean that may be absent from the JSON; null counts as
                    // false, so the server's order is kept.
                    if (listResponse.getSelectDirectAdRandomly() != null && listResponse.getSelectDirectAdRandomly())
                        listResponse.shuffleSuggestions();

                    listResponse.initSuggestions();
                    listResponse.filter(context);

                    SharedPrefrencesHandler sp = SharedPrefrencesHandler.getInstance(context);
                    // Availability is true only when filtering left at least one suggestion. This
                    // saved state is what checkCtaAvailability reuses while it is fresh.
                    sp.saveCtaAvailabilityState(new CtaAvailabilityState(true, listResponse.getSuggestions().size() > 0));

                    try {
                        UnityPlayer.UnitySendMessage(UnityBridge.objectName,
                                UnityBridge.ctaAvailabilityMethod,
                                UnityBridge.encodeFlags(true, listResponse.getSuggestions().size() > 0) + (minAward * 100 + type));
                    } catch (Exception e) {
                        Log.e("Unity", "UnitySendMessage failed: " + e.getMessage());
                    }
                } else {
                    // request did not succeed, delete (if any) stored ctaAvailabilityState from shared preferences
                    SharedPrefrencesHandler sp = SharedPrefrencesHandler.getInstance(context);
                    // Removing the cache makes the next availability check ask the server again
                    // instead of repeating an old answer.
                    sp.removeCtaAvailabilityState();
                    try {
                        UnityPlayer.UnitySendMessage(UnityBridge.objectName,
                                UnityBridge.ctaAvailabilityMethod,
                                UnityBridge.encodeFlags(false, false) + (minAward * 100 + type));
                    } catch (Exception e) {
                        Log.e("Unity", "UnitySendMessage failed: " + e.getMessage());
                    }
                }
            }

            @Override
            public String successfull(String result, Void passed) {
                return result;
            }
        };

        HttpConnectionHelper.getInstance().makeHttpConnection(request, activity);
    }

    /**
     * Unlike fetchSuggestions, here null rather than zero means "not given", and type has no
     * default. Without extraParams an empty doneSuggestions list is sent. extraParams can override
     * minimumAward and userExtraInfo, but requestType, toGetAward and type are written after it.
     */
    public void requestSuggestions(Integer minimumAward, final Activity activity, Map<String, Object> extraParams, String requestType, Integer type, final ServiceSimpleCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (minimumAward != null) {
            params.put("minimumAward", minimumAward);
        }
        params.put("userExtraInfo", UserExtraInfo.getInstance(activity));
        if (extraParams != null) {
            params.putAll(extraParams);
        } else {
            params.put("doneSuggestions", new ArrayList());
        }
        params.put("requestType", requestType);
        if (requestType.equals("3")) {
            params.put("toGetAward", true);
        }
        if (type != null) {
            params.put("type", type);
        }

        HttpRequestSample<Void, String> request = new HttpRequestSample<Void, String>(ServerAddresses.getSuggestionsUrl(), params, "POST_BODY", activity) {
            @Override
            public String failed(int responseCode, Void passed) {
                // The response code is returned as text so the failure branch can read it back
                // with Integer.parseInt and pass it to the callback.
                return "" + responseCode;
            }

            @Override
            public void postPorcess(boolean success, String result) {
                super.postPorcess(success, result);
                SharedPrefrencesHandler sp = SharedPrefrencesHandler.getInstance(context);
                // Every response on this path invalidates the cached availability, whether or not
                // it succeeded.
                sp.removeCtaAvailabilityState();
                if (success) {
                    Gson gson = new Gson();
                    SuggestionsListResponse listResponse = gson.fromJson(result, SuggestionsListResponse.class);
                    if (listResponse.getSelectDirectAdRandomly() != null && listResponse.getSelectDirectAdRandomly())
                        listResponse.shuffleSuggestions();
                    listResponse.initSuggestions();
                    listResponse.filter(activity);
                    // Only the first suggestion left after shuffling and filtering is passed on,
                    // or null when none remain; both coin amounts come straight from the response.
                    callback.onResponse(true, null, listResponse.getSuggestions().size() == 0 ? null : listResponse.getSuggestions().get(0), listResponse.getUserTapCoinAmount(), listResponse.getAwardedCoin());
                } else {
                    callback.onResponse(false, Integer.parseInt(result), null, null, null);
                }
            }

            @Override
            public String successfull(String result, Void passed) {
                return result;
            }

        };

        HttpConnectionHelper.getInstance().makeHttpConnection(request, activity);

    }
}
