package ir.tapsell.tapsellvideosdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class UiHelper {

    private static UiHelper instance;

    /**
     * The context is not used; one helper serves every caller.
     */
    public static UiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UiHelper();
        }
        return instance;
    }

    /**
     * Shows the default at once, then the picture at url once it is downloaded; the default stays
     * when the download fails.
     */
    public void showLogoWithSpecificDefault(final String url, final ImageView imageView, Drawable defaultDrawable) {
        imageView.setImageDrawable(defaultDrawable);
        // A null url keeps the default and starts no download.
        if (url == null) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs off the main thread. Any error, including a malformed URL, yields null.
                try (InputStream input = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(input);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
