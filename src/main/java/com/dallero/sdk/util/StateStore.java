/*
 * Stores per-ad progress flags as ints in one private SharedPreferences file, with a static getter
 * and setter per key. Every method first calls initPrefs, which overwrites the shared static prefs
 * field from the given context, so no setup call is needed and any context works. Getters return 0
 * for a key that was never written. Setters and clearState use apply, so later reads see the
 * change at once while the disk write happens in the background.
 */
package com.dallero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StateStore {

    /**
     * Reassigned on every call, and always to the same named file.
     */
    private static SharedPreferences prefs;

    /**
     * This is the name of the preferences file, not a key inside it.
     */
    private static final String STATE_PREF_KEY = "state_store_pref";
    /**
     * Each key holds one int. The 25, 50 and 75 keys are separate entries from AD_VIEW, and
     * nothing here relates their values.
     */
    private static final String AD_VIEW25_STATE = "AD_VIEW_25";
    private static final String AD_VIEW50_STATE = "AD_VIEW_50";
    private static final String AD_VIEW75_STATE = "AD_VIEW_75";
    private static final String AD_VIEW_STATE = "AD_VIEW";
    private static final String AD_CLICK_STATE = "AD_CLICK";
    private static final String AD_INSTALL_STATE = "AD_INSTALL";
    private static final String AD_SHARE_STATE = "AD_SHARE";
    private static final String AD_BOOKMARKED_STATE = "AD_BOOKMARKED";
    /**
     * The stored key is "AD_MUTED", and renaming it loses the saved mute state.
     */
    private static final String AD_MUTED_STATE = "AD_MUTED";
    private static final String AD_CLOSED_STATE = "AD_CLOSED";


    private static void initPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The framework returns a cached instance for the same
        // file name, so calling this before every access does not reread the file each time.
        prefs = context.getSharedPreferences(STATE_PREF_KEY, 0);
    }


    //[AD_VIEW_STATE]=============================================================================
    public static int getAdView(Context context) {
        StateStore.initPrefs(context);
        // Reads 0 when the key was never written or after clearState. VideoAdView writes 1 here
        // when a video finishes without error.
        return prefs.getInt(AD_VIEW_STATE, 0);
    }

    public static void setAdView(Context context, int state) {
        StateStore.initPrefs(context);
        // Accepts any int, and apply replaces the previous value.
        prefs.edit().putInt(AD_VIEW_STATE, state).apply();
    }

    //[AD_CLICK_STATE]=============================================================================
    public static int getAdClick(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_CLICK_STATE, 0);
    }

    public static void setAdClick(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_CLICK_STATE, state).apply();
    }

    //[AD_INSTALL_STATE]=============================================================================

    public static int getAdInstall(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_INSTALL_STATE, 0);
    }

    public static void setAdInstall(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_INSTALL_STATE, state).apply();
    }
    //[AD_SHARE_STATE]====================================================================================

    public static int getAdShare(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_SHARE_STATE, 0);
    }

    public static void setAdShare(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_SHARE_STATE, state).apply();
    }
    //[AD_BOOKMARKED_STATE]=========================================================================================

    public static int getAdBookmarked(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_BOOKMARKED_STATE, 0);
    }

    public static void setAdBookmarked(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_BOOKMARKED_STATE, state).apply();
    }
    //[AD_MUTED_STATE]=================================================================

    public static int getAdMuted(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_MUTED_STATE, 0);
    }

    public static void setAdMuted(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_MUTED_STATE, state).apply();
    }

    //[GETVIEW25STATE]=======================================================================================

    public static int getAdView25(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_VIEW25_STATE, 0);
    }

    public static void setAdView25(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_VIEW25_STATE, state).apply();
    }

    //[GETVIEW50STATE]===========================================================================

    public static int getAdView50(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_VIEW50_STATE, 0);
    }

    public static void setAdView50(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_VIEW50_STATE, state).apply();
    }

    //[GETVIEW75STATE]===========================================================================

    public static int getAdView75(Context context) {
        StateStore.initPrefs(context);
        return prefs.getInt(AD_VIEW75_STATE, 0);
    }

    public static void setAdView75(Context context, int state) {
        StateStore.initPrefs(context);
        prefs.edit().putInt(AD_VIEW75_STATE, state).apply();
    }

    //[CLEARSTATE]===========================================================================

    public static void clearState(Context context) {
        StateStore.initPrefs(context);
        // Removes every key in this file, including the closed flag and all view, click, install,
        // share, bookmark and mute values.
        prefs.edit().clear().apply();
    }

    //[SETADCLOSED]===========================================================================

    public static void setAdClosed(Context context, int state) {
        StateStore.initPrefs(context);
        // The closed flag is written here and removed again only by clearState.
        prefs.edit().putInt(AD_CLOSED_STATE, state).apply();
    }
}
