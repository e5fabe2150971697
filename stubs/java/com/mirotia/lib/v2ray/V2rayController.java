// Stand-in for the V2Ray VPN engine library: no tunnel; broadcasts states and connected time, measures TCP delay to the config's first server.
package com.mirotia.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mirotia.lib.v2ray.utils.AppConfigs.V2RAY_STATES;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Unlike the real engine, any config reaches connected one second after start, without a
 * handshake.
 */
public class V2rayController {
    private static Handler handler;
    private static V2RAY_STATES state = V2RAY_STATES.V2RAY_DISCONNECTED;
    private static String startedConfig;

    public interface LatencyDelayListener {
        void OnResultDelay(String delay);
    }

    /**
     * The icon and app name are ignored.
     */
    public static void init(Context context, int iconResId, String appName) {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler(Looper.getMainLooper());
        state = V2RAY_STATES.V2RAY_DISCONNECTED;
    }

    public static V2RAY_STATES getConnectionState() {
        return state;
    }

    /**
     * The remark and blocked app list are ignored here.
     */
    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        Context app = context.getApplicationContext();
        handler.removeCallbacksAndMessages(null);
        startedConfig = config;
        state = V2RAY_STATES.V2RAY_CONNECTING;
        app.sendBroadcast(stateIntent(app));
        handler.postDelayed(new Runnable() {
            private long connectedAt = -1;

            @Override
            public void run() {
                if (connectedAt < 0) {
                    connectedAt = SystemClock.elapsedRealtime();
                    state = V2RAY_STATES.V2RAY_CONNECTED;
                }
                long s = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
                // Upload and download speeds are always reported as zero, not measured.
                app.sendBroadcast(stateIntent(app)
                        .putExtra("DURATION", String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60))
                        .putExtra("UPLOAD_SPEED", "0 B/s")
                        .putExtra("DOWNLOAD_SPEED", "0 B/s"));
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public static void StopV2ray(Context context) {
        Context app = context.getApplicationContext();
        handler.removeCallbacksAndMessages(null);
        state = V2RAY_STATES.V2RAY_DISCONNECTED;
        app.sendBroadcast(stateIntent(app));
    }

    /**
     * Delay is a direct TCP connect time in milliseconds to the first listed server, or -1 on any
     * failure.
     */
    public static void getConnectedV2rayServerDelay(Context context, LatencyDelayListener listener) {
        String config = startedConfig;
        new Thread(() -> {
            String delay = "-1";
            try {
                JSONArray outbounds = new JSONObject(config).getJSONArray("outbounds");
                for (int i = 0; i < outbounds.length(); i++) {
                    JSONObject settings = outbounds.getJSONObject(i).optJSONObject("settings");
                    JSONArray servers = settings == null ? null : settings.has("vnext") ? settings.getJSONArray("vnext") : settings.optJSONArray("servers");
                    if (servers == null || servers.length() == 0) continue;
                    JSONObject server = servers.getJSONObject(0);
                    long start = System.nanoTime();
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 3000);
                    }
                    delay = String.valueOf((System.nanoTime() - start) / 1000000);
                    break;
                }
            } catch (Exception ignored) {
            }
            String result = delay;
            new Handler(Looper.getMainLooper()).post(() -> listener.OnResultDelay(result));
        }).start();
    }

    private static Intent stateIntent(Context context) {
        return new Intent("CONNECTION_INFO").setPackage(context.getPackageName()).putExtra("STATE", state);
    }
}
