/*
 * Wraps one private SharedPreferences file with static getters and setters; strings written
 * through setStringSinglePref are stored encoded by CryptoUtils and decoded on read.
 * setPreferenceContext must run first, since every other method uses the fields it sets. It also
 * keeps the selected server as JSON text and a rotating index into a fixed list of API base
 * addresses.
 */
package com.mirotia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class PreferencesUtils {
    private static final String APP_DEFAULT_PREFS_NAME = "main_prefs";

    private static SharedPreferences MainPreference;
    private static SharedPreferences.Editor MainPreferenceEditor;

    private static String[] servers = {

            "https://api.primary.example/app/",

            "https://api.backup.example/app/",

    };

    public static void setPreferenceContext(Context context) {
        MainPreference = context.getSharedPreferences(APP_DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        MainPreferenceEditor = MainPreference.edit();
    }

    public static void setStringSinglePref(String key, String value) {
        MainPreferenceEditor.putString(key, CryptoUtils.EncryptThis(value));
        MainPreferenceEditor.apply();
    }

    /**
     * Stores text as given; reading it back through getStringSinglePrefs still runs the decoder,
     * which returns the text unchanged when decoding fails.
     */
    public static void setUnencodedStringSinglePref(String key, String value) {
        MainPreferenceEditor.putString(key, value);
        MainPreferenceEditor.apply();
    }

    public static String getStringSinglePrefs(String key, String defVal) {
        // Defaults pass through the decoder too; for example "{}" fails at parseInt and "0" fails
        // at the odd-length substring, so both come back as given.
        return CryptoUtils.DecryptThis(MainPreference.getString(key, defVal));
    }

    public static void setIntSinglePref(String key, int value) {
        MainPreferenceEditor.putInt(key, value);
        MainPreferenceEditor.apply();
    }

    public static int getIntSinglePrefs(String key, int defVal) {
        return MainPreference.getInt(key, defVal);
    }

    public static void removeSinglePref(String key) {
        MainPreferenceEditor.remove(key).apply();
    }

    public static boolean isExistPref(String key) {
        return MainPreference.contains(key);
    }

    public static void saveServer(JSONObject object) {
        setStringSinglePref("selected_server", object.toString());
    }

    public static JSONObject getSavedServer() {
        try {
            // Missing or unreadable data gives an empty JSONObject, never null.
            return new JSONObject(getStringSinglePrefs("selected_server", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getServer() {
        int i = PreferencesUtils.getIntSinglePrefs("URL_INDEX", 0);
        return servers[i];
    }

    public static void addServerIndex() {

        // Wraps back to 0 after the last entry; with two entries the index goes 0, 1, 0.
        int i = PreferencesUtils.getIntSinglePrefs("URL_INDEX", 0);
        i++;
        if (i >= servers.length) {
            i = 0;
        }
        PreferencesUtils.setIntSinglePref("URL_INDEX", i);
    }

}
