/*
 * Runs blocking HTTP calls over HttpURLConnection. openStream hands back a raw GET stream, httpGet
 * returns a GET body as text, and httpPost sends a JSONObject as a form-encoded body built by
 * toQueryString and returns the reply as text. Each method catches its own exceptions, logs a
 * coded message under the "DALLERO" tag and returns null, so callers test for null instead of
 * handling exceptions. Because the calls block, callers such as InternetChecker and AdApi run them
 * inside AsyncTask.doInBackground.
 */
package com.dallero.sdk.a.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * کمک‌متد‌های اجرای درخواست‌های HTTP GET/POST.
 */
public class HttpHelper {

    /**
     * یک جریان ورودی از یک URL باز می‌کند.
     */
    public static InputStream openStream(Context context, String urlString) {
        // Returns null if the URL is malformed or the request fails, including a status of 400 or
        // more, where getInputStream throws; on success the connection stays open and the caller
        // must close the stream.
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();

        } catch (MalformedURLException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 12100 ------>>>");
        } catch (ProtocolException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 14100 ------>>>");
        } catch (IOException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 13100 ------>>>");
        }
        return inputStream;
    }

    public static String httpGet(String urlString) {
        String response = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(15000);
            connection.connect();

            // Non-200 replies are read from the error stream, so a server error body comes back as
            // text, not as null.
            InputStream stream = connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            // پاسخ خطای بدون بدنه جریانی ندارد
            if (stream == null) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            // تا اولین خط، پاسخ null می‌ماند
            while ((line = reader.readLine()) != null) {
                // Each line, the last included, is followed by "\n", so a body of "ok" is returned
                // as "ok\n".
                response = (response == null ? "" : response) + line + "\n";
            }
            reader.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 12101 ------>>>");
        } catch (IOException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 13101 ------>>>");
        }
        return response;
    }

    /**
     * یک JSONObject را به رشته‌ی query string تبدیل می‌کند، با URL encoding مناسب.
     */
    private static String toQueryString(JSONObject data) throws UnsupportedEncodingException, JSONException {
        // Keys follow JSONObject's iteration order and each value is turned into text with
        // toString before encoding; e.g. {"a":1,"b c":"x&y"} gives "a=1&b+c=x%26y", and an empty
        // object gives "".
        StringBuilder queryBuilder = new StringBuilder();
        boolean first = true;

        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.get(key);
            // The flag puts "&" only between pairs, never before the first or after the last.
            if (first) {
                first = false;
            } else {
                queryBuilder.append("&");
            }

            queryBuilder
                    .append(URLEncoder.encode(key, "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return queryBuilder.toString();
    }

    public static String httpPost(JSONObject jsonData, String urlString) {
        String response = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // The 20-second connect and 15-second read timeouts bound how long the calling
            // background task can block.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The whole form body is written and closed before getResponseCode, since the request
            // body cannot be written once the response has been read.
            writer.write(toQueryString(jsonData));
            writer.flush();
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();
            // As in httpGet, non-200 bodies are returned as text, so a null result from this
            // method means an exception occurred, not an error status.
            InputStream stream = responseCode == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream()
                    : connection.getErrorStream();

            // If the error stream is null, this constructor throws NullPointerException, which the
            // last catch turns into a null result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            // تا اولین خط، پاسخ null می‌ماند
            while ((line = reader.readLine()) != null) {
                response = (response == null ? "" : response) + line + "\n";
            }
            reader.close();

        } catch (ProtocolException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 14101 ------>>>");
        } catch (MalformedURLException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 12102 ------>>>");
        } catch (IOException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 13102 ------>>>");
            e.printStackTrace();
        } catch (Exception e) {
            // Also catches JSONException from toQueryString and runtime failures such as a null
            // jsonData.
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15103 ------>>>");
        }
        return response;
    }
}
