package ir.tapsell.tapsellvideosdk.services.asynchservices.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {

    /**
     * Gson is thread-safe, so the request threads can share this one instance.
     */
    private static final Gson gson = new GsonBuilder().create();

    public static Gson getCustomGson() {
        return gson;
    }
}
