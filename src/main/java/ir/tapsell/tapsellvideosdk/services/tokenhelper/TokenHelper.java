package ir.tapsell.tapsellvideosdk.services.tokenhelper;

import android.content.Context;

import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

/**
 * The token sent in the "developer-key" header: the key given to init.
 */
public class TokenHelper {

    private static TokenHelper instance;

    public static TokenHelper getInstance() {
        if (instance == null) {
            instance = new TokenHelper();
        }
        return instance;
    }

    /**
     * Read from the stored preferences on each call, so a new key takes effect without a new
     * helper.
     */
    public String getToken(Context context) {
        return SharedPrefrencesHandler.getInstance(context).getDeveloperKey();
    }
}
