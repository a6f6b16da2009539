package com.dallero.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SDK's settings and session values in a single SharedPreferences file: the token and
 * device id from registration, the interstitial interval and counter, the test-mode and show-ad
 * flags, and the last known position (-1 when none is known).
 */
public class PreferenceStore {

    private static SharedPreferences prefs;

    private static final String PREF_KEY = "dallero_pref";
    private static final String SHOW_AD = "SHOW_AD";
    private static final String INTERVAL = "INTERVAL";
    private static final String NUMBER_PASSED = "NUMBER_PASSED";
    private static final String TEST_MODE = "TEST_MODE";
    private static final String TOKEN = "TOKEN";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String LAT = "LAT";
    private static final String LON = "LON";

    private static void initPrefs(Context context) {
        // Mode 0 is MODE_PRIVATE. The static field is set again on every call, so any Context
        // works and no setup call is needed.
        prefs = context.getSharedPreferences(PREF_KEY, 0);
    }

    public static boolean isShowAd(Context context) {
        initPrefs(context);
        return prefs.getBoolean(SHOW_AD, false);
    }

    public static void setShowAd(Context context, boolean showAd) {
        initPrefs(context);
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        prefs.edit().putBoolean(SHOW_AD, showAd).apply();
    }

    /**
     * An ad is shown on every interval-th interstitial call; 1 until set.
     */
    public static int getInterval(Context context) {
        initPrefs(context);
        // With the default of 1, every interstitial call shows an ad.
        return prefs.getInt(INTERVAL, 1);
    }

    public static void setInterval(Context context, int interval) {
        initPrefs(context);
        prefs.edit().putInt(INTERVAL, interval).apply();
    }

    public static int getNumberPassed(Context context) {
        initPrefs(context);
        // 0 until incrementNumberPassed first runs.
        return prefs.getInt(NUMBER_PASSED, 0);
    }

    public static void incrementNumberPassed(Context context) {
        initPrefs(context);
        // The read and the write are two separate steps, so each call adds exactly 1 to the stored
        // value.
        prefs.edit().putInt(NUMBER_PASSED, prefs.getInt(NUMBER_PASSED, 0) + 1).apply();
    }

    public static boolean isTestMode(Context context) {
        initPrefs(context);
        return prefs.getBoolean(TEST_MODE, false);
    }

    public static void setTestMode(Context context, boolean testMode) {
        initPrefs(context);
        prefs.edit().putBoolean(TEST_MODE, testMode).apply();
    }

    public static String getToken(Context context) {
        initPrefs(context);
        // An empty string until a token has been stored.
        return prefs.getString(TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        initPrefs(context);
        prefs.edit().putString(TOKEN, token).apply();
    }

    /**
     * -1 until the server has registered the device.
     */
    public static int getDeviceId(Context context) {
        initPrefs(context);
        return prefs.getInt(DEVICE_ID, -1);
    }

    public static void setDeviceId(Context context, int deviceId) {
        initPrefs(context);
        prefs.edit().putInt(DEVICE_ID, deviceId).apply();
    }

    public static String getLat(Context context) {
        initPrefs(context);
        // Stored as strings, so "-1" is a text sentinel and is never a parsed number.
        return prefs.getString(LAT, "-1");
    }

    public static void setLat(Context context, String lat) {
        initPrefs(context);
        prefs.edit().putString(LAT, lat).apply();
    }

    public static String getLon(Context context) {
        initPrefs(context);
        return prefs.getString(LON, "-1");
    }

    public static void setLon(Context context, String lon) {
        initPrefs(context);
        prefs.edit().putString(LON, lon).apply();
    }
}
