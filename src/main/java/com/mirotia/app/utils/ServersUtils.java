/*
 * Prepares the free v2ray server list and the selected server from AppConfigs.APP_DATA. It also
 * loads connection limits and reconnect settings from its server_setting_details object into
 * static fields read elsewhere. The constructor rejects a panel whose default protocol lacks
 * "v2ray" and filters free_servers by protocol into AppConfigs.FREE_SERVERS_LIST. It then either
 * picks a server or restores the saved one. APP_DATA must be loaded and the PreferencesUtils
 * context set before construction, and each pick is saved so it can be restored later.
 */
package com.mirotia.app.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.mirotia.lib.v2ray.V2rayController;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersUtils {

    public static String Boost_TITLE_FA = "منتظر بمانید (برنامه را نبندید )";
    public static String Boost_DESC_FA = "درحال نمایش ویدیو ... درصورت بستن ویدیو تایم اتصال شما افزایش پیدا نمیکند.";

    public static String Boost_TITLE_EN = "Please Wait (do not close the program)";
    public static String Boost_DESC_EN = "Showing the video… If you close the video, your connection time will not increase";

    public static boolean IS_ADS_LOADED = false;

    /**
     * Current choice, written by the constructor and ChangeSelectedServer and read by
     * getRandomServer so a new pick can differ from it.
     */
    public static JSONObject SELECTED_SERVER;

    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT = true;
    public static int TRY_TO_CONNECT_STEPS;
    public static int TRY_TO_CONNECT_TIMEOUT;

    /**
     * These defaults hold until the constructor reads the remote values.
     */
    public static String NORMAL_CONNECTION_TIME_LIMIT = "00:40:00";
    public static String SUPER_CONNECTION_TIME_LIMIT = "03:00:00";
    public static String NORMAL_CONNECTION_TIME_FA_DIALOG = "زمان اتصال شما به سرور های ما به مدت ۲۰ دقیقه محدود شده است اگر میخواهید تایم بیشتری از اینترنت ازاد استفاده کنید دکمه زیر را بزنید.";
    public static String NORMAL_CONNECTION_TIME_EN_DIALOG = "Your connection time limited to 20 minutes if you want more time click on button blew.";
    public static String NORMAL_CONNECTION_TIME_FA_BUTTON = "+2 ساعت";
    public static String NORMAL_CONNECTION_TIME_EN_BUTTON = "+2 Hours";

    public ServersUtils(boolean refreshDefault) throws Exception {
        // The protocol is lowercased and trimmed before the check, so "V2Ray " passes; a missing
        // key throws a JSONException out of the constructor.
        if (
                !AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_protocol").toLowerCase(Locale.ROOT).trim().contains("v2ray")
        ) {
            throw new Exception("Panel default protocol error.");
        }
        makeFreeServersList();
        if (refreshDefault) {
            chooseDefaultServer(AppConfigs.APP_DATA.getJSONObject("server_setting_details"), AppConfigs.FREE_SERVERS_LIST);
        } else {
            // Without a refresh the saved server is restored without any check, and it is an empty
            // object if none was saved.
            SELECTED_SERVER = PreferencesUtils.getSavedServer();
        }

        //set free connection limit
        try {
            // All six reads share one try: if a key is missing, the values before it are already
            // replaced, the rest keep their defaults, and the limit is not saved.
            NORMAL_CONNECTION_TIME_LIMIT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time");
            SUPER_CONNECTION_TIME_LIMIT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("super_connection_time");
            NORMAL_CONNECTION_TIME_FA_DIALOG = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_fa_dialog");
            NORMAL_CONNECTION_TIME_EN_DIALOG = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_en_dialog");

            NORMAL_CONNECTION_TIME_FA_BUTTON = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_fa_button");
            NORMAL_CONNECTION_TIME_EN_BUTTON = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_en_button");

            PreferencesUtils.setUnencodedStringSinglePref("CONNECTION_TIME_LIMIT", NORMAL_CONNECTION_TIME_LIMIT);
        } catch (Exception ignore) {

        }

        // Unlike the block above, a missing or non-numeric value here throws out of the
        // constructor.
        TRY_TO_CONNECT_STEPS = Integer.parseInt(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("try_to_reconnect_server"));
        TRY_TO_CONNECT_TIMEOUT = Integer.parseInt(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("try_to_connect_timeout"));
        AUTO_SELECT_SERVER_ON_TIMEOUT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("change_server_on_timeout_enabled").equals("true");

    }

    private void makeFreeServersList() throws Exception {
        JSONArray Servers = AppConfigs.APP_DATA.getJSONArray("free_servers");
        // Replaced with a fresh array instead of appended to, so repeated construction does not
        // duplicate entries.
        AppConfigs.FREE_SERVERS_LIST = null;
        AppConfigs.FREE_SERVERS_LIST = new JSONArray();
        for (int i = 0; i < Servers.length(); i++) {
            if (Servers.getJSONObject(i).getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)) {
                AppConfigs.FREE_SERVERS_LIST.put(Servers.getJSONObject(i));
            }
        }
    }

    private void chooseDefaultServer(JSONObject server_setting, JSONArray Servers) throws Exception {
        SELECTED_SERVER = PreferencesUtils.getSavedServer();
        // While connected, the saved choice is kept as is and nothing is written.
        if (V2rayController.getConnectionState() == com.mirotia.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
            return;
        }
        // Picks at random when nothing is saved, when the saved server's protocol no longer
        // matches, or when the selection mode is "random"; otherwise the saved matching server is
        // kept.
        if (SELECTED_SERVER == null || SELECTED_SERVER.toString().equals("{}")) {
            SELECTED_SERVER = getRandomServer(server_setting, Servers);
        } else {
            if (SELECTED_SERVER.getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)) {
                if (server_setting.getString("default_server_selection").equals("random")) {
                    SELECTED_SERVER = getRandomServer(server_setting, Servers);
                }
            } else {
                SELECTED_SERVER = getRandomServer(server_setting, Servers);
            }
        }
        PreferencesUtils.saveServer(SELECTED_SERVER);
    }

    public static void ChangeSelectedServer() {
        try {
            // Any failure, including an empty list, leaves the previous selection in place and
            // unsaved.
            SELECTED_SERVER = getRandomServer(AppConfigs.APP_DATA.getJSONObject("server_setting_details"), AppConfigs.FREE_SERVERS_LIST);
            PreferencesUtils.saveServer(SELECTED_SERVER);
        } catch (Exception ignore) {

        }
    }

    /**
     * Picks an index in [min, max) after clamping both to the list length. A negative max becomes
     * 1. Equal bounds make nextInt throw, and any exception returns the first server. Retries
     * while the pick has another protocol or, with more than one server in range, is the current
     * server.
     */
    private static JSONObject getRandomServer(JSONObject server_setting, JSONArray Servers) throws Exception {
        try {
            int min = Integer.parseInt(server_setting.getString("min_random_server_id"));
            int max = Integer.parseInt(server_setting.getString("max_random_server_id"));
            if (min < 0) {
                min = 0;
            }
            if (max < 0) {
                max = 1;
            }
            if (min > Servers.length()) {
                min = Servers.length();
            }
            if (max > Servers.length()) {
                max = Servers.length();
            }
            // Example: min 2 and max 5 with four servers clamp to min 2 and max 4, so nextInt(2) +
            // 2 gives index 2 or 3.
            int result = new Random().nextInt(max - min) + min;
            if (Servers.getJSONObject(result).getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)) {
                // The repeat check runs only when the range holds more than one index, so a
                // one-server range can return the current server again.
                if (max - min > 1 && SELECTED_SERVER != null && Servers.getJSONObject(result).getString("vpn_server_id").equals(SELECTED_SERVER.optString("vpn_server_id"))) {
                    return getRandomServer(server_setting, Servers);
                }
                return Servers.getJSONObject(result);
            } else {
                return getRandomServer(server_setting, Servers);
            }
        } catch (Exception e) {
            // This fallback takes the first server without checking its protocol, and it throws if
            // the list is empty.
            return Servers.getJSONObject(0);
        }

    }

    public void reverseTimer(int Seconds, TextView tv) {
        // Runs one second longer than asked and ticks each second; each tick splits the remaining
        // whole seconds, so 3725 shows as 01:02:05.
        new CountDownTimer(Seconds * 1000L + 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / (60 * 60);
                int tempMint = (seconds - (hours * 60 * 60));
                int minutes = tempMint / 60;
                seconds = tempMint - (minutes * 60);
                tv.setText("TIME : " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {
                tv.setText("Completed");
            }
        }.start();
    }

}
