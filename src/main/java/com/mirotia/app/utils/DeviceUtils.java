/*
 * Gathers device and app details into a string map, and offers two static helpers that check IPv4
 * text and hide the soft keyboard. The instance methods read from the activity given to the
 * constructor. The device id is kept in PreferencesUtils, so its context must be set before
 * getDeviceInfo or getDeviceId is called.
 */
package com.mirotia.app.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Set as a side effect of getDeviceInfo and stays empty until that runs.
     */
    public static String AppVersionName = "";
    private final Activity activity;

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    public static boolean isValidIP(String ip) {
        try {
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            for (String s : parts) {
                // parseInt also rejects empty parts, so "1..2.3" splits into four parts but still
                // returns false here.
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            // split drops trailing empty strings, so "1.2.3.4." still yields four parts and only
            // this check rejects it.
            return !ip.endsWith(".");
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new view that is not attached to any window is used instead.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("device_id", getDeviceId());
        deviceInfo.put("device_name", getDeviceName());
        deviceInfo.put("display", getDeviceDisplay());
        deviceInfo.put("os", getDeviceOsVersion());
        deviceInfo.put("locale", getDeviceLocale());
        try {
            // If the package lookup fails, the version falls back to "unknown" and -1 instead of
            // failing the whole map.
            final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            deviceInfo.put("version_name", pInfo.versionName);
            deviceInfo.put("version_code", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            Log.e("ERR-0-1", e.toString());
            deviceInfo.put("version_name", "unknown");
            deviceInfo.put("version_code", "-1");
        }
        DeviceUtils.AppVersionName = deviceInfo.get("version_name");
        deviceInfo.put("package", activity.getPackageName());
        deviceInfo.put("build_id", AppConfigs.APP_BUILD_ID);
        return deviceInfo;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it, ignoring case; on
        // release 13, maker "abc" with model "ABC-1" gives "ABC-1(13)", while model "Z9" gives
        // "ABC Z9(13)".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.toUpperCase() + "(" + Build.VERSION.RELEASE + ")";
        } else {
            return manufacturer.toUpperCase() + " " + model + "(" + Build.VERSION.RELEASE + ")";
        }
    }

    public String getDeviceId() {
        if (!PreferencesUtils.isExistPref("UUID")) {
            // The first call builds 32 uppercase hex digits followed by the current epoch
            // milliseconds and stores them encoded, so later calls return the same id.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase() + System.currentTimeMillis();
            PreferencesUtils.setStringSinglePref("UUID", uuid);
            return uuid;
        } else {
            // The "0" default applies only if the key disappears between the existence check and
            // this read.
            return PreferencesUtils.getStringSinglePrefs("UUID", "0");
        }
    }

    public String getDeviceOsVersion() {
        return "Android_" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public String getDeviceLocale() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceDisplay() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reports the default display size in pixels, width first, after the build display string.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int y = displayMetrics.heightPixels;
        int x = displayMetrics.widthPixels;

        return Build.DISPLAY + " (" + x + "x" + y + ")";
    }

    public static String getValueOfBoolean(boolean b) {
        String value;
        if (b) {
            value = "true";
        } else {
            value = "false";
        }
        return value;

    }

}
