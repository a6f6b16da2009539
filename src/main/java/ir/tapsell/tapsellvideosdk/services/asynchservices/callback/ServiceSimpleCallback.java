package ir.tapsell.tapsellvideosdk.services.asynchservices.callback;

/**
 * Answer of a suggestions request: on success the first suggestion (or null), the user's coin
 * balance and the awarded coins; on failure the HTTP status.
 */
public interface ServiceSimpleCallback {
    /**
     * These are boxed types, so any argument may be null.
     */
    void onResponse(Boolean isSuccessful, Integer responseCode, Object data, Integer userCoin, Integer awardedCoin);
}
