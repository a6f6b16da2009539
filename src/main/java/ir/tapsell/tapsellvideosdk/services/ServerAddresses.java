package ir.tapsell.tapsellvideosdk.services;

/**
 * URLs of the video-suggestion server; the system property "videoads.server" points them at
 * another host.
 */
public class ServerAddresses {

    private static String apiUrl(String path) {
        // The property is read on every call, so setting it later changes the next URL built.
        // Every path ends with a slash.
        return System.getProperty("videoads.server", "https://api.videoads.example") + "/api/v1/" + path;
    }

    public static String getSuggestionsUrl() {
        return apiUrl("suggestions/");
    }

    public static String getCallToActionUrl() {
        return apiUrl("calltoaction/");
    }

    public static String getSuggestionDoneUrl() {
        return apiUrl("suggestiondone/");
    }

    public static String getPhoneStateUrl() {
        return apiUrl("phonestate/");
    }
}
