/*
 * Builds the HTTP header values the SDK sends with its requests, all computed once in the
 * constructor. The device id header joins a hardware IMEI with the package name, a number derived
 * from the developer key and a direct-mode marker. When the IMEI is unusable, a stored generated
 * id takes its place. The direct flag is kept in shared preferences through the static setDirect
 * and isDirect, so other classes can set it before any headers are built.
 */
package ir.tapsell.tapsellvideosdk.services;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import ir.tapsell.tapsellvideosdk.services.tokenhelper.TokenHelper;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RequestHeaders {
    public static String sdkVersionKey = "sdk-version";
    public static String sdkTypeKey = "sdk-type";
    public static String developerKeyHeader = "developer-key";
    public static String deviceModelKey = "device-model";
    public static String deviceImeiKey = "device-imei";
    public static String deviceOsKey = "device-os";
    public static String deviceOsVersionKey = "device-os-version";
    public static String appPackageNameKey = "app-package-name";
    public static String deviceClientDateKey = "device-client-date";
    public static String secretTokenKey = "secret-token";
    public static String osName = "android";
    public static String sdkVersion = "2.1.0";
    public static String videoSdkType = "video-sdk";

    /**
     * Filled only by the constructor; callers read the map afterwards.
     */
    public Map<String, String> headers = new HashMap<>();

    public RequestHeaders(Context context) {
        String deviceIMEI;
        TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId may return null or a non-numeric value, or refuse without the phone-state
        // permission or from Android 10 on; the stored generated id is then used instead.
        try {
            deviceIMEI = mTelephony.getDeviceId();
        } catch (SecurityException e) {
            deviceIMEI = null;
        }


        // Anything that fails isImei is replaced, so a short or alphanumeric value from
        // getDeviceId never reaches the header.
        if (! isImei(deviceIMEI)) {
            deviceIMEI = SharedPrefrencesHandler.getInstance(context).getGeneratedImei();
        }
        String token = TokenHelper.getInstance().getToken(context);

        headers.put(sdkVersionKey, sdkVersion);
        headers.put(developerKeyHeader, token);
        headers.put(deviceModelKey, getDeviceModel());
        // The order is device id, package name, developer-key number, then "direct" in direct
        // mode. As a result, one device yields a different id for each app and each key.
        String imei = deviceIMEI + (context.getPackageName() + hashToRandom(SharedPrefrencesHandler.getInstance(context).getDeveloperKey())) + (isDirect(context)?"direct":"");
        headers.put(deviceImeiKey, imei);
        headers.put(deviceOsKey, osName);
        headers.put(deviceOsVersionKey, String.valueOf(Build.VERSION.SDK_INT));
        headers.put(appPackageNameKey, context.getPackageName());
        headers.put(deviceClientDateKey, String.valueOf(System.currentTimeMillis()));
        headers.put(secretTokenKey, getSecretToken(context));
        headers.put(sdkTypeKey, videoSdkType);
    }

    /**
     * Sums the key's character codes into a seed and returns the first int from a Random with that
     * seed, so a given key always gives the same value. Keys with the same characters in any
     * order, such as "ab" and "ba" (both seed 195), give the same number.
     */
    private int hashToRandom(String apiKey) {
        int seed = 0;
        for (int i = 0; i < apiKey.length(); i++) {
            seed += apiKey.charAt(i);
        }
        return new Random(seed).nextInt();
    }

    public static void setDirect(boolean direct, Context context) {
        SharedPrefrencesHandler.getInstance(context).setIsDirect(direct);
    }

    public static boolean isDirect(Context context) {
        return SharedPrefrencesHandler.getInstance(context).getIsDirect();
    }

    private String getSecretToken(Context context) {
        return "YOUR_SECRET_TOKEN";
    }

    private boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Accepts only strings longer than ten characters that Long.parseLong can read. A 15-digit
     * IMEI passes, "1234567890" fails on length, and a leading sign also parses.
     */
    private boolean isImei(String number) {
        //if it was a real imei number
        if (number == null || number.length() <= 10)
            return false;
        if (isNumeric(number)) {
            return true;
        }
        return false;
    }


    private String capitalizeFirst(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The startsWith check is case-sensitive. Manufacturer "samsung" with model "SM-G960F" gives
     * "Samsung SM-G960F", while a model already starting with the manufacturer name is only
     * capitalised.
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }
}
