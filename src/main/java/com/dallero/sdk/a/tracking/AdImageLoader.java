/*
 * Downloads ad images and resource bundles off the main thread with AsyncTask. fetchResources
 * first asks InternetChecker for connectivity and, only on the has-internet status, starts
 * cacheResources, which streams the URL into ResourceFiles. loadImageInto decodes a subsampled
 * bitmap in the background. Back on the main thread it hides the progress bar, then shows the
 * image and enables the view, or repeats the whole download when no bitmap came back.
 */
package com.dallero.sdk.a.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.a.network.AdCallback;
import com.dallero.sdk.a.network.HttpHelper;
import com.dallero.sdk.a.network.InternetChecker;
import com.dallero.sdk.storage.PreferenceStore;
import com.dallero.sdk.storage.ResourceFiles;

public class AdImageLoader {
    /**
     * Returns at once and caching happens later inside the callback, so the caller can't tell
     * when, or whether, resources were saved.
     */
    public static void fetchResources(final Context context, final String url) {
        //check Internet before caching the resources
        InternetChecker.checkInternet(context, new AdCallback() {
            @Override
            public void onResult(int status) {
                // Internet access is the only status that starts caching; other results do
                // nothing.
                if (status == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    //cache resources
                    cacheResources(context,url);
                }
            }
        });
    }


    public static void loadImageInto(final Context context, final String url,
                                     final ImageView view, final boolean isShown, final ProgressBar progressBar) {
        // Two retries allow up to three attempts in total before the view is left without an
        // image.
        loadImageInto(context, url, view, isShown, progressBar, 2);
    }

    private static void loadImageInto(final Context context, final String url, final ImageView view,
                                      final boolean isShown, final ProgressBar progressBar, final int retries) {
        new AsyncTask<Void, Void, Bitmap>() {
            protected Bitmap doInBackground(Void... params) {
                InputStream input = HttpHelper.openStream(context, url);
                Bitmap image = null;
                if (input != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Keeps every fourth pixel in each direction, so an 800x600 source becomes
                    // 200x150, a sixteenth of the memory.
                    options.inSampleSize = 4;
                    // decodeStream returns null for data it can't decode; that null reaches
                    // onPostExecute and triggers a retry.
                    image = BitmapFactory.decodeStream(input, null, options);
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                return image;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Runs on the main thread after every attempt, successful or not, so the show-ad
                // flag is cleared even when no image arrives.
                PreferenceStore.setShowAd(context, false);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    view.setEnabled(true);
                } else if (retries > 0) {
                    // A failed decode or download is tried again, at most retries more times.
                    loadImageInto(context, url, view, isShown, progressBar, retries - 1);
                }
            }
        }.execute();
    }

    private static void cacheResources(final Context context, final String url) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                InputStream input = HttpHelper.openStream(context, url);
                if (input != null) {
                    // A null stream means the download couldn't be opened, and nothing is saved.
                    ResourceFiles.saveResourceZip(context, input);
                }
                return null;
            }
        }.execute();
    }


}
