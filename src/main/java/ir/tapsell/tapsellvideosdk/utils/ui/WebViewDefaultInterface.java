package ir.tapsell.tapsellvideosdk.utils.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The end card's web page reaches the activity as "JSInterface".
 */
public class WebViewDefaultInterface {

    private final Activity activity;

    public WebViewDefaultInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
