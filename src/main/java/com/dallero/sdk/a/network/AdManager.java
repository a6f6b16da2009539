/*
 * Entry point for ad display, reporting and image loading. It stores the publisher token, checks
 * the local ad cache before asking AdRequester for an ad, and forwards view, install and uninstall
 * reports and image loads to AdApi and AdImageLoader. showAd returns only internalError until
 * initialize has led AdApi to store a device id in PreferenceStore. A show-ad flag in
 * PreferenceStore is set by each accepted showAd call and blocks later calls until it is cleared;
 * within this class only the verify-mode branch clears it.
 */
package com.dallero.sdk.a.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ad.core.AdObject;
import com.dallero.sdk.ad.core.AdRequester;
import com.dallero.sdk.a.tracking.AdApi;
import com.dallero.sdk.a.tracking.AdImageLoader;
import com.dallero.sdk.a.tracking.DeviceInfo;
import com.dallero.sdk.storage.AdDatabase;
import com.dallero.sdk.storage.DateUtils;
import com.dallero.sdk.storage.PackageRecord;
import com.dallero.sdk.storage.PreferenceStore;
import com.dallero.sdk.storage.ResourceFiles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * نقطه‌ی اصلی درخواست تبلیغ، ارسال گزارش‌ها و بارگذاری تصاویر.
 */
public class AdManager {

    public static void prepareResources(Activity context, String token) {
        // The token is stored first because DeviceInfo and the AdApi report builders read it back
        // from PreferenceStore instead of taking it as an argument.
        PreferenceStore.setToken(context, token);
        // The archive is fetched only when ResourceFiles reports it is not already present, so
        // repeated calls do not download it again.
        downloadResources(ApiUrls.server() + "/img/Resources.zip", context);
        DeviceInfo.reportDeviceInfo(context, token);
    }

    public static void initialize(Activity context, String deviceBrand, String deviceModel, String serial,
                                  String osVersion, String sdkVersion, int screenWidth, int screenHeight,
                                  double diagonalInch, String operatorName) {
        // Nothing is sent unless InternetChecker finds real internet access; a successful reply
        // makes AdApi store the device id that showAd requires.
        AdApi.initialize(context, deviceBrand, deviceModel, serial, osVersion, sdkVersion, screenWidth, screenHeight, diagonalInch, operatorName);
    }

    public static void showAd(Activity context, int adType, boolean isVerifyMode,
                              ADResultListener listener, boolean closeEnable) {
        // A device id of -1 counts as not initialized: the listener gets internalError and the
        // show-ad flag is left untouched.
        if (PreferenceStore.getDeviceId(context) == -1) {
            listener.onAdResult(ADResultListener.ADResult.internalError);
            return;
        }

        // Returns without calling the listener while an earlier call has left the flag set.
        if (PreferenceStore.isShowAd(context)) {
            return;
        }

        PreferenceStore.setShowAd(context, true);

        AdDatabase database = new AdDatabase(context);
        // A cached ad of this type may be reused; a null result falls through to a fresh request
        // below.
        AdObject advertisement = database.findAdvertisementByType(adType);

        if (advertisement != null) {
            // A stale or unparseable cached ad is handled like a missing one; a stale one has
            // already been deleted by isAdValid.
            if (!isAdValid(database, advertisement)) {
                AdRequester.requestAd(context, adType, isVerifyMode, listener, closeEnable);
            } else if (isVerifyMode) {
                // In verify mode a fresh cached ad is enough to answer adAvailable with no network
                // call, so the flag is cleared right here.
                listener.onAdResult(ADResultListener.ADResult.adAvailable);
                PreferenceStore.setShowAd(context, false);
            } else {
                // Passes the cached ad's id and bid and forces verify mode off.
                AdRequester.requestAd(context, adType, false, advertisement.getId(), advertisement.getBid(), listener, closeEnable);
            }
        } else {
            AdRequester.requestAd(context, adType, isVerifyMode, listener, closeEnable);
        }
    }

    public static void reportView(Context context, int advId, int multimediaId, int bid) {
        AdApi.reportView(context, advId, multimediaId, bid);
    }

    public static void reportInstall(Context context, PackageRecord pack) {
        AdApi.reportInstall(context, pack);
    }

    public static void reportUninstall(Context context, PackageRecord pack) {
        AdApi.reportUninstall(context, pack);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        AdImageLoader.loadImageInto(context, url, imageView, true, null);
    }

    public static void loadImageNoCache(Context context, String url, ImageView imageView) {
        AdImageLoader.loadImageInto(context, url, imageView, false, null);
    }

    public static void loadImageWithProgress(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        AdImageLoader.loadImageInto(context, url, imageView, true, progressBar);
    }

    public static void downloadResources(String url, Context context) {
        if (!ResourceFiles.hasResourceZip(context)) {
            AdImageLoader.fetchResources(context, url);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal
    // ─────────────────────────────────────────────────────────────────────────

    private static boolean isAdValid(AdDatabase database, AdObject ad) {
        // The ad is accepted only when its saved date parses and element 2 of
        // DateUtils.splitDuration, read as minutes, is at most 15; e.g. 15 keeps the ad, while 16
        // deletes it from the database and returns false.
        boolean accepted = false;
        String pattern = "dd/M/yyyy HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Formatting the current time and parsing it back drops milliseconds, so both dates carry
        // the same second precision as the stored string.
        String todayStr = format.format(new Date());

        try {
            Date savedDate = format.parse(ad.getDate());
            Date todayDate = format.parse(todayStr);
            long[] diff = DateUtils.splitDuration(savedDate, todayDate);

            long minutes = diff[2];
            if (minutes > 15) {
                database.deleteAdvertisement(ad.getId());
            } else {
                accepted = true;
            }
        } catch (ParseException e) {
            // A saved date that does not match the pattern returns false without deleting the ad,
            // so showAd requests a new one.
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 16100 ------>>>");
        }
        return accepted;
    }
}
