/*
 * Holds the Unity object and method names that the Java side sends messages to, plus a two-letter
 * flag encoder.
 */
package ir.tapsell.tapsellvideosdk;

public class UnityBridge {

    public static String objectName = "TapsellObject";
    public static String ctaAvailabilityMethod = "notifyCtaAvailability";
    public static String userInfoMethod = "notifyGetUserInfo";
    public static String consumeProductMethod = "notifyConsumeProduct";
    public static String purchasedCheckMethod = "notifyIsProductPurchasedAndNotConsumed";
    public static String videoMethod = "notifyVideo";
    /**
     * Encodes each flag as "t" or "f" in the order connected, then available; for example true and
     * false give "tf".
     */
    public static String encodeFlags(boolean isConnectivitySuccess, boolean isVideoAvailable) {
        String encodedString = "" + (isConnectivitySuccess ? "t" : "f");
        encodedString += (isVideoAvailable ? "t" : "f");
        return encodedString;
    }

}
