package com.dallero.sdk.a.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;

/**
 * بررسی دسترسی به اینترنت با ترکیب چک شبکه و چک دسترسی واقعی.
 */
public class InternetChecker {

    /**
     * دسترسی به اینترنت را بررسی می‌کند و نتیجه را از طریق callback برمی‌گرداند.
     * ۱. بررسی وجود شبکه‌ی فعال
     * ۲. بررسی دسترسی واقعی به اینترنت از طریق سرور
     */
    public static void checkInternet(final Context context, final AdCallback callback) {
        // There are two stages: a synchronous active-network check, then a server request. A
        // no-network result reaches the callback on the calling thread; the server result arrives
        // later in onPostExecute on the main thread.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (cm.getActiveNetworkInfo() == null) {
                callback.onResult(ErrorCodes.CODE_NO_NETWORK_CONNECT);
                return;
            }
        } catch (SecurityException e) {
            // A missing network-state permission throws SecurityException and is reported as no
            // network.
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 10100 ------>>>");
            callback.onResult(ErrorCodes.CODE_NO_NETWORK_CONNECT);
            return;
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15102 ------>>>");
            callback.onResult(ErrorCodes.CODE_NO_NETWORK_CONNECT);
            return;
        }

        fetchInternetAccess(context, callback);
    }

    /**
     * در لایه‌ی دوم، یک درخواست GET به سرور DALLERO می‌زند تا مطمئن شود
     * دسترسی واقعی به اینترنت وجود دارد.
     */
    private static void fetchInternetAccess(Context context, final AdCallback callback) {
        // AsyncTask.execute must be called on the main thread, so checkInternet must be too.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpHelper.httpGet(ApiUrls.apiUrl("v1/getinternetaccess"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // This is a substring match. Any body containing "ok" counts as access, even an
                // error body that httpGet passes through.
                if (result != null && result.contains("ok")) {
                    callback.onResult(ErrorCodes.CODE_HAS_INTERNET_ACCESS);
                } else {
                    callback.onResult(ErrorCodes.CODE_NO_INTERNET_ACCESS);
                }
            }
        }.execute();
    }
}
