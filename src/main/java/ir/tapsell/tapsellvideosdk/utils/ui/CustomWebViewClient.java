package ir.tapsell.tapsellvideosdk.utils.ui;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Keeps the end card's web page and its links in VideoPage's web view.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * The activity argument is not stored by this class.
     */
    public CustomWebViewClient(Activity activity) {
    }
}
