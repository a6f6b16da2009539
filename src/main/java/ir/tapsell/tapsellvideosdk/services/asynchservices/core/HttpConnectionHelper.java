package ir.tapsell.tapsellvideosdk.services.asynchservices.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ir.tapsell.tapsellvideosdk.services.RequestHeaders;
import ir.tapsell.tapsellvideosdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapsellvideosdk.services.asynchservices.helper.HttpRequestSample;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a request off the main thread with the SDK's headers, then hands the outcome to the
 * request on the main thread: successfull and postPorcess(true, ...) on HTTP 200, otherwise
 * failed and postPorcess(false, ...), with status -1 when the server could not be reached.
 */
public class HttpConnectionHelper {

    private static HttpConnectionHelper instance;

    public static HttpConnectionHelper getInstance() {
        if (instance == null) {
            instance = new HttpConnectionHelper();
        }
        return instance;
    }

    public void makeHttpConnection(final HttpRequestSample request, Context context) {
        // The headers are built on the calling thread, before the worker starts.
        final Map<String, String> headers = new RequestHeaders(context).headers;
        // Bound to the main looper, so the callbacks run on the UI thread whatever thread called
        // this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread is started for every request. There is no pool and no way to cancel.
        new Thread() {
            @Override
            public void run() {
                int status = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.setConnectTimeout(20000);
                    // The limits are 20 s to connect and 15 s per read. Going past either throws,
                    // which reports -1.
                    connection.setReadTimeout(15000);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // Any other bodyType leaves the default GET method, and params are not sent.
                    if ("POST_BODY".equals(request.bodyType)) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(GsonHelper.getCustomGson().toJson(request.params).getBytes("UTF-8"));
                        }
                    }
                    // getResponseCode sends the request and waits for the status.
                    status = connection.getResponseCode();
                    // Any status other than 200, including other 2xx codes, is treated as a
                    // failure, and its body is not read.
                    if (status == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                bytes.write(buffer, 0, read);
                            }
                            body = bytes.toString("UTF-8");
                        }
                    }
                } catch (Exception e) {
                    // Any exception, even one thrown after a status was read, reports -1.
                    status = -1;
                    Log.e("TapsellVideo", "request to " + request.url + " failed: " + e);
                }
                final int finalStatus = status;
                final String finalBody = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // successfull and failed run on the main thread too, not only postPorcess.
                        if (finalStatus == HttpURLConnection.HTTP_OK) {
                            request.postPorcess(true, request.successfull(finalBody, null));
                        } else {
                            request.postPorcess(false, request.failed(finalStatus, null));
                        }
                    }
                });
            }
        }.start();
    }
}
