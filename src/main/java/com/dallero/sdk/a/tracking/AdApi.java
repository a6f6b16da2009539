/*
 * Sends device registration and ad view, install and uninstall reports to the server. Each public
 * method first runs InternetChecker.checkInternet and starts an AsyncTask only when the callback
 * gives CODE_HAS_INTERNET_ACCESS; any other result drops the report with no retry. Each task calls
 * LocationHelper.getLocation on the main thread in onPreExecute, builds a JSONObject in the
 * background from its arguments, PreferenceStore and StateStore, and posts it with
 * HttpHelper.httpPost. Back on the main thread it changes local state only when the parsed reply
 * maps to RESPONSE_SUCCESS: it stores the device id, clears StateStore, or marks and deletes
 * PackageRecord rows in AdDatabase.
 */
package com.dallero.sdk.a.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.a.network.AdCallback;
import com.dallero.sdk.a.network.ApiUrls;
import com.dallero.sdk.a.network.HttpHelper;
import com.dallero.sdk.a.network.InternetChecker;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.PackageRecord;
import com.dallero.sdk.storage.PreferenceStore;
import com.dallero.sdk.util.OrientationHelper;
import com.dallero.sdk.util.StateStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ارسال اطلاعات دستگاه و گزارش‌های view، install و uninstall به سرور DALLERO.
 */
public class AdApi {

    /**
     * The callback runs at once when no active network is found, or later from InternetChecker's
     * AsyncTask; only the access result leads to sendInitialize, so without access this call never
     * yields a device id.
     */
    public static void initialize(final Activity activity, final String brand, final String model,
                                  final String serial, final String osVersion, final String sdkVersion,
                                  final int screenWidth, final int screenHeight, final double screenDiagonal,
                                  final String simOperator) {
        InternetChecker.checkInternet(activity, new AdCallback() {
            @Override
            public void onResult(int result) {
                if (result == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    sendInitialize(activity, brand, model, serial, osVersion, sdkVersion,
                            screenWidth, screenHeight, screenDiagonal, simOperator);
                }
            }
        });
    }

    /**
     * The view details other than the arguments are read from StateStore later, when the task
     * builds its JSON, not at the time of this call.
     */
    public static void reportView(final Context context, final int advId, final int multimediaId, final int bid) {
        InternetChecker.checkInternet(context, new AdCallback() {
            @Override
            public void onResult(int result) {
                if (result == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    sendView(context, advId, multimediaId, bid);
                }
            }
        });
    }

    /**
     * Nothing is queued here; if the check fails the PackageRecord stays unmarked in AdDatabase,
     * because only a successful reply marks it sent.
     */
    public static void reportInstall(final Context context, final PackageRecord pack) {
        InternetChecker.checkInternet(context, new AdCallback() {
            @Override
            public void onResult(int result) {
                if (result == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    sendInstall(context, pack);
                }
            }
        });
    }

    /**
     * Likewise, the package record is deleted only after a successful reply to the remove report.
     */
    public static void reportUninstall(final Context context, final PackageRecord pack) {
        InternetChecker.checkInternet(context, new AdCallback() {
            @Override
            public void onResult(int result) {
                if (result == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    sendRemove(context, pack);
                }
            }
        });
    }

    /**
     * Counts how many of the view, click and install flags in StateStore equal 1, giving 0 to 3;
     * e.g. view and click set with install unset gives 2. The count is sent as actionCode.
     */
    private static int countActions(Context context) {
        int count = 0;
        if (StateStore.getAdView(context) == 1) {
            count++;
        }
        if (StateStore.getAdClick(context) == 1) {
            count++;
        }
        if (StateStore.getAdInstall(context) == 1) {
            count++;
        }
        return count;
    }

    /**
     * Maps the 25/50/75 watch flags to a stage from 0 to 4, checked in order: without the 25 flag
     * it returns 0 even if later flags are set; 25 alone gives 1, 25 and 50 give 2, and all three
     * give 3 when actionCode is 0 or 4 when at least one action was counted.
     */
    private static int getViewedPercent(int actionCode, Context context) {
        boolean viewed25 = StateStore.getAdView25(context) == 1;
        boolean viewed50 = StateStore.getAdView50(context) == 1;
        boolean viewed75 = StateStore.getAdView75(context) == 1;

        if (viewed25) {
            if (!viewed50) {
                return 1;
            } else if (!viewed75) {
                return 2;
            } else if (actionCode == 0) {
                return 3;
            } else {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Called only after a view report succeeds, so the flags sent in that report are cleared only
     * once the server has accepted them.
     */
    private static void clearLocalState(Context context) {
        StateStore.clearState(context);
    }

    private static void sendInitialize(final Activity activity, final String brand, final String model,
                                       final String serial, final String osVersion, final String sdkVersion,
                                       final int screenWidth, final int screenHeight, final double screenDiagonal,
                                       final String simOperator) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, which then reads lat and lon from
                // PreferenceStore in buildDeviceJson.
                LocationHelper.getLocation(activity);
            }

            @Override
            protected String doInBackground(Void... params) {
                JSONObject deviceData = buildDeviceJson(activity, brand, model, serial, osVersion,
                        sdkVersion, screenWidth, screenHeight, screenDiagonal, simOperator);
                return HttpHelper.httpPost(deviceData, ApiUrls.apiUrl("v1/setdeviceid"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result means httpPost threw; server error bodies arrive as text and go to
                // the parser below.
                if (result == null) {
                    Log.e("Dallero", "error on initialize");
                    return;
                }
                InitResponse response = new InitResponse().parseInitResponse(activity, result);

                // Only a success reply stores the device id; until then showAd keeps answering
                // internalError while the stored id is -1.
                if (ErrorCodes.serverResponseType(response.getResponseCode()) == ErrorCodes.RESPONSE_SUCCESS) {
                    Log.d("Dallero", "Initiate successful");
                    PreferenceStore.setDeviceId(activity, response.getDeviceId());
                } else {
                    Log.e("Dallero", "Initiate has error");
                }
            }
        }.execute();
    }

    /**
     * JSON اطلاعات دستگاه را برای ارسال به سرور می‌سازد.
     */
    private static JSONObject buildDeviceJson(Activity activity, String brand, String model,
                                              String serial, String osVersion, String sdkVersion,
                                              int screenWidth, int screenHeight, double screenDiagonal,
                                              String simOperator) {
        JSONObject data = null;
        // String.format uses the default locale, so 5.5 becomes "5.50" with a dot in many locales
        // but may get a comma in others; the text then passes through
        // OrientationHelper.formatDiagonal.
        String screenSize = OrientationHelper.formatDiagonal(String.format("%.02f", screenDiagonal));
        try {
            data = new JSONObject();
            data.put("brand", brand);
            data.put("model", model);
            data.put("serial", serial);
            data.put("version", osVersion);
            data.put("sdk", sdkVersion);
            data.put("os", 0);
            data.put("screenWidth", screenWidth);
            data.put("screenHeight", screenHeight);
            data.put("screenSize", screenSize);
            data.put("operatorName", simOperator);
            // lat and lon are whatever PreferenceStore holds when the background task runs, after
            // onPreExecute has asked LocationHelper for a location.
            data.put("lat", PreferenceStore.getLat(activity));
            data.put("lon", PreferenceStore.getLon(activity));
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11122 ------>>>");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15108 ------>>>");
            e.printStackTrace();
        }
        return data;
    }

    private static void sendView(final Context context, final int advId, final int multimediaId, final int bid) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LocationHelper.getLocation(context);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Built in the background, so the StateStore flags are read at send time rather
                // than when reportView was called.
                JSONObject viewData = buildViewJson(context, advId, multimediaId, bid);
                return HttpHelper.httpPost(viewData, ApiUrls.apiUrl("v1/setstat"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }
                PublicResponse response = new PublicResponse().parseResponse(context, result);
                if (ErrorCodes.serverResponseType(response.getResponseCode()) == ErrorCodes.RESPONSE_SUCCESS) {
                    // The flags are cleared only after a success reply; on a null or error reply
                    // they stay and are sent again by a later view report.
                    clearLocalState(context);
                    SessionChecker.dispatchPending(context);
                }
            }
        }.execute();
    }

    /**
     * JSON مربوط به گزارش view را می‌سازد.
     */
    private static JSONObject buildViewJson(Context context, int advId, int multimediaId, int bid) {
        JSONObject data = null;
        // actions is computed once and also passed to getViewedPercent, so actionCode and
        // viewedPercent agree; e.g. actions 0 with all three watch flags gives viewedPercent 3.
        int actions = countActions(context);
        int viewedPercent = getViewedPercent(actions, context);
        String token = PreferenceStore.getToken(context);
        int deviceId = PreferenceStore.getDeviceId(context);
        boolean isShared = StateStore.getAdShare(context) == 1;
        boolean isFav = StateStore.getAdBookmarked(context) == 1;
        boolean isMute = StateStore.getAdMuted(context) == 1;
        boolean isTest = PreferenceStore.isTestMode(context);
        try {
            data = new JSONObject();
            data.put("token", token);
            data.put("packageName", context.getPackageName());
            data.put("adId", advId);
            data.put("deviceId", deviceId);
            data.put("multimediaId", multimediaId);
            data.put("isTestMode", isTest);
            data.put("actionCode", actions);
            data.put("shared", isShared);
            data.put("bookmarked", isFav);
            data.put("muted", isMute);
            data.put("bid", bid);
            // sdkVersion is the literal "1.1.1" here and in buildInstallJson, not the sdkVersion
            // argument given to initialize.
            data.put("sdkVersion", "1.1.1");
            data.put("viewedPercent", viewedPercent);
            data.put("lat", PreferenceStore.getLat(context));
            data.put("lon", PreferenceStore.getLon(context));
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11120 ------>>>");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15106 ------>>>");
            e.printStackTrace();
        }
        return data;
    }

    private static void sendInstall(final Context context, final PackageRecord pack) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LocationHelper.getLocation(context);
            }

            @Override
            protected String doInBackground(Void... params) {
                JSONObject installData = buildInstallJson(context, pack);
                return HttpHelper.httpPost(installData, ApiUrls.apiUrl("v1/setinstallstat"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                AdDatabase database = new AdDatabase(context);
                if (result == null) {
                    return;
                }
                PublicResponse response = new PublicResponse().parseResponse(context, result);
                if (ErrorCodes.serverResponseType(response.getResponseCode()) == ErrorCodes.RESPONSE_SUCCESS) {
                    // The record is marked sent only on success, so a null or error reply leaves
                    // it unmarked.
                    database.markInstallSent(pack.getId());
                }
            }
        }.execute();
    }

    /**
     * JSON مربوط به گزارش اینستال را می‌سازد.
     */
    private static JSONObject buildInstallJson(Context context, PackageRecord pack) {
        JSONObject data = null;
        String token = PreferenceStore.getToken(context);
        int deviceId = PreferenceStore.getDeviceId(context);
        // The stored prize flag is an int; only 1 becomes true, and any other value becomes false.
        boolean hasPrize = pack.getPrizeEnable() == 1;
        try {
            data = new JSONObject();
            data.put("token", token);
            data.put("packageName", context.getPackageName());
            // Key names differ from the view report: the ad id goes under "advId" and the bid
            // under "tariff".
            data.put("advId", pack.getAdvId());
            data.put("deviceId", deviceId);
            data.put("multimediaId", pack.getMultimediaId());
            data.put("tariff", pack.getBid());
            data.put("prizeEnable", hasPrize);
            data.put("sdkVersion", "1.1.1");
            data.put("installedPackageName", pack.getPackageName());
            data.put("lat", PreferenceStore.getLat(context));
            data.put("lon", PreferenceStore.getLon(context));
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11119 ------>>>");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11105 ------>>>");
            e.printStackTrace();
        }
        return data;
    }

    private static void sendRemove(final Context context, final PackageRecord pack) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LocationHelper.getLocation(context);
            }

            @Override
            protected String doInBackground(Void... params) {
                JSONObject removeData = buildRemoveJson(context, pack);
                return HttpHelper.httpPost(removeData, ApiUrls.apiUrl("v1/setremovestat"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }

                PublicResponse response = new PublicResponse().parseResponse(context, result);
                AdDatabase database = new AdDatabase(context);

                // On success the package record is first marked remove-sent and then deleted; on
                // failure it stays in the database unchanged.
                if (ErrorCodes.serverResponseType(response.getResponseCode()) == ErrorCodes.RESPONSE_SUCCESS) {
                    database.markRemoveSent(pack.getId());
                    database.deletePackage(pack.getId());
                }
            }
        }.execute();
    }

    private static JSONObject buildRemoveJson(Context context, PackageRecord pack) {
        JSONObject data = null;
        int deviceId = PreferenceStore.getDeviceId(context);
        String token = PreferenceStore.getToken(context);
        try {
            data = new JSONObject();
            data.put("token", token);
            // The remove report names the host app "appPackageName" and the removed app
            // "uninstallAppPack", and it carries no sdkVersion or bid.
            data.put("appPackageName", context.getPackageName());
            data.put("adId", pack.getAdvId());
            data.put("deviceId", deviceId);
            data.put("multimediaId", pack.getMultimediaId());
            data.put("uninstallAppPack", pack.getPackageName());
            data.put("lat", PreferenceStore.getLat(context));
            data.put("lon", PreferenceStore.getLon(context));
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11118 ------>>>");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11119 ------>>>");
            e.printStackTrace();
        }
        return data;
    }
}
