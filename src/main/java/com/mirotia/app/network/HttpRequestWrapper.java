/*
 * Sends form-encoded POST requests and downloads images, each on a new thread, and hands the
 * outcome to the main thread through the given activity. A POST always ends in one listener call,
 * with a success flag that is true only for HTTP 200. A failure, a non-200 code or a 200 answer
 * that is not JSON also logs the URL and advances the shared endpoint index in PreferencesUtils,
 * so later requests go to the next server.
 */
package com.mirotia.app.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.mirotia.app.fragments.LogFragment;
import com.mirotia.app.utils.PreferencesUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs requests on a background thread and hands the results to the main thread.
 */
public final class HttpRequestWrapper {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so a silent server
     * can hold a request for 15 s while connecting and 15 s more while reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Sends the fields as a form. A request that fails, gets another code than 200 or an answer
     * that is not JSON moves the endpoint index on, so the next request goes to the next server.
     */
    public static void POSTRequest(Activity activity, String url, Map<String, String> fields, HTTPRequestListener listener) {
        new Thread(() -> {
            HttpResponseWrapper result;
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    // Keys and values are URL-encoded and joined with '&'. For example, {a: "x y",
                    // b: "1"} gives "a=x+y&b=1", in the map's iteration order. A null value
                    // becomes the text "null" through String.valueOf.
                    body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Non-200 answers are read from the error stream, which can be null when there is
                // no body; the message is then just "HTTP 404 ", for example.
                InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : NetworkUtils.readText(in);
                result = new HttpResponseWrapper(code == 200, code == 200 ? text : "HTTP " + code + " " + text);
            } catch (Exception e) {
                result = new HttpResponseWrapper(false, e.toString());
            }
            try {
                if (!result.isAPIResponseSuccess()) {
                    throw new Exception(result.getHTTPResponse());
                }
                // Parsed here only to prove the answer is JSON; the object is dropped, and callers
                // parse again through getJSONResponse.
                result.getJSONResponse();
            } catch (Exception e) {
                LogFragment.setLog("REQUEST_FAILED", url + " " + e);
                PreferencesUtils.addServerIndex();
            }
            HttpResponseWrapper response = result;
            // The final copy is needed because the lambda cannot capture the reassigned result.
            activity.runOnUiThread(() -> listener.OnRequestDone(response));
        }).start();
    }

    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for data it cannot decode; the view is then left as it
                // is and nothing is logged.
                if (bitmap != null) {
                    activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                LogFragment.setLog("IMAGE_FAILED", url + " " + e);
            }
        }).start();
    }
}
