/*
 * Collects device facts once per installation and passes them to AdManager for registration. Once
 * a device id is stored, it runs the daily housekeeping in SessionChecker instead. A stored device
 * id of -1 marks an unregistered device, and the SDK key becomes the token only when the stored
 * token is empty. Registration also calls LocationHelper so a location can be saved.
 */
package com.dallero.sdk.a.tracking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dallero.sdk.a.network.AdManager;
import com.dallero.sdk.storage.PreferenceStore;

public class DeviceInfo {
    /**
     * Computes the physical diagonal in inches as the square root of (width/xdpi)² +
     * (height/ydpi)². For 1080x1920 pixels at 480 dpi that is sqrt(2.25² + 4²), about 4.59.
     */
    private static double getScreenDiagonal(final WindowManager wm) {
        final Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        double x = 0, y = 0;
        int mWidthPixels = outMetrics.widthPixels;
        int mHeightPixels = outMetrics.heightPixels;

        // On API 14 to 16 the raw size comes from Display methods reached through reflection. If
        // reflection fails, the getMetrics size is used, which can leave out system bars.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (final Exception ignored) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 15110 ------>>>");
            }
        }
        // From API 17, getRealSize reports the full panel size, with the same getMetrics fallback
        // if the call fails.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                final Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (final Exception ignored) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 15109 ------>>>");
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The pixel count is an int and xdpi is a float, so the division is floating point and is
        // not truncated.
        x = Math.pow(mWidthPixels / dm.xdpi, 2);
        y = Math.pow(mHeightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * Throws IllegalArgumentException for a null activity and returns 0 on every path that doesn't
     * throw.
     */
    public static int reportDeviceInfo(Activity context, String key) {
        if (context == null) {
            throw new IllegalArgumentException("No Context Found Exception: Please see your context passed in this class");

        } else if ("".equals(PreferenceStore.getToken(context))) {
            PreferenceStore.setToken(context, key);
        }
        // -1 means no device id has been stored yet, so the device still has to register.
        if (PreferenceStore.getDeviceId(context) == -1) {
            LocationHelper.getLocation(context);
            String brand;
            String model;
            String version;
            String serial;
            int sdkNumber;
            int width;
            int height;
            double screenSize;
            String carrierName;

            version = Build.VERSION.RELEASE;
            sdkNumber = Build.VERSION.SDK_INT;
            brand = Build.MANUFACTURER;
            model = Build.MODEL;
            serial = Build.SERIAL;

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyManager.getNetworkOperatorName();

            //width and height
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;


            //screenSize
            screenSize = getScreenDiagonal(manager);
            String postParam = "brand = " + brand + "\n";
            postParam += "model = " + model + "\n";
            postParam += "serial = " + serial + "\n";
            postParam += "version = " + version + "\n";
            postParam += "sdkNumber = " + sdkNumber + "\n";
            postParam += "width = " + width + "\n";
            postParam += "height = " + height + "\n";
            postParam += "screenSize = " + String.format("%.2f", screenSize) + "\" \n";
            // Any SIM state other than absent counts as having a SIM, including unknown.
            if (hasSim(context)) {
                postParam += "carrierName = " + carrierName + "\n";
            } else {
                postParam += "carrierName =  NO HAVE ANY REGISTERED SIM" + "\n";
            }
            // AdManager receives the carrier name whatever the SIM state, and the SDK level as a
            // string.
            AdManager.initialize(context, brand, model, serial, version, sdkNumber + "", width, height, screenSize, carrierName);
        } else {
            //device already registered:
            SessionChecker.recordDailyLaunch(context);
            //check for pending queue to report:
            SessionChecker.dispatchPending(context);
        }
        return 0;
    }

    private static boolean hasSim(final Context context) {
        final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
}
