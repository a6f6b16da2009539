package ir.tapsell.tapsellvideosdk.utils.ui;

import android.app.Activity;

/**
 * The object the end card's web page reaches as "JSInterface".
 */
public class WebViewDefaultInterface {

    /**
     * The activity argument is not stored by this class.
     */
    public WebViewDefaultInterface(Activity activity) {
    }
}
