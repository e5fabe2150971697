/*
 * Helpers for network state, error reporting and a country lookup. Each error is both logged
 * through LogFragment and shown as a dialog or toast. The lookup runs on a new thread, fills the
 * static AppConfigs.USER_COUNTRY and USER_IP, and reports back on the main thread. readText is
 * shared with HttpRequestWrapper for reading response bodies.
 */
package com.mirotia.app.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.mirotia.app.R;
import com.mirotia.app.fragments.LogFragment;
import com.mirotia.app.utils.AppConfigs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network this is null, which counts as not connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The details are only logged. A null retry action leaves the dialog without a button.
     */
    public static void showNetworkError(Activity activity, String title, String message, String details, boolean cancelable, Runnable retry) {
        LogFragment.setLog(title, details);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // Without a retry action and with cancelable false, the dialog has no way to be left.
        if (retry != null) {
            builder.setPositiveButton("Retry", (dialog, which) -> retry.run());
        }
        builder.create().show();
    }

    public static void showToastError(Activity activity, String message, String details) {
        LogFragment.setLog(message, details);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks the user's ip and country up and reports on the main thread whether it worked.
     */
    public static void setUserCountry(Activity activity, SetUserCountryListener listener) {
        new Thread(() -> {
            boolean success = false;
            try (InputStream in = new URL(AppConfigs.IP_INFO_API_URL).openStream()) {
                JSONObject response = new JSONObject(readText(in));
                // Only a status of "success" counts. A missing key throws and is caught below, so
                // with "country" present but "query" missing, USER_COUNTRY is already set while
                // the result is false.
                if (response.getString("status").equals("success")) {
                    AppConfigs.USER_COUNTRY = response.getString("country");
                    AppConfigs.USER_IP = response.getString("query");
                    success = true;
                }
            } catch (Exception e) {
                LogFragment.setLog("GET_COUNTRY", e.toString());
            }
            // Copied into a final local because the lambda cannot capture the reassigned success.
            boolean result = success;
            activity.runOnUiThread(() -> listener.OnSetUserCountryQueryResult(result));
        }).start();
    }

    //Reads the stream to its end as UTF-8 text
    static String readText(InputStream in) throws IOException {
        // Collects all bytes before decoding, so a multi-byte character split across two 8192-byte
        // reads still decodes. The stream is left open for the caller to close.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    public interface SetUserCountryListener {
        void OnSetUserCountryQueryResult(boolean isSuccess);
    }
}
