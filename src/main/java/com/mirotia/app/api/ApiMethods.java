/*
 * Sends the app's three kinds of POST request to the server stored in preferences, each carrying
 * the device info gathered once by initialize. initialize must run before any request, because the
 * map is null until then and every method reads it. getAppData sends the shared map itself, while
 * setUserContact and setEvent put their fields into a fresh copy.
 */
package com.mirotia.app.api;

import android.app.Activity;

import com.mirotia.app.network.HTTPRequestListener;
import com.mirotia.app.network.HttpRequestWrapper;
import com.mirotia.app.utils.DeviceUtils;
import com.mirotia.app.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds server requests from one shared map of device info.
 */
public final class ApiMethods {

    /**
     * Filled by initialize and changed afterwards by getAppData, which writes the action key into
     * it on every call.
     */
    private static Map<String, String> DeviceInfo;

    public static void initialize(Activity activity) {
        DeviceInfo = new DeviceUtils(activity).getDeviceInfo();
    }

    public static void getAppData(Activity activity, HTTPRequestListener listener) {
        // The shared map goes out with only the action changed; contact and event requests fill
        // a copy of it, so their fields stay out of later requests.
        DeviceInfo.put("action", "app_data");
        HttpRequestWrapper.POSTRequest(activity, PreferencesUtils.getServer(), DeviceInfo, listener);
    }

    public static void setUserContact(Activity activity, boolean speedIssue, boolean connectionIssue, boolean adsIssue, boolean serversIssue, boolean applicationIssue, String description, String email, HTTPRequestListener listener) {
        // The local map shadows the static field, so the puts below touch only the copy made from
        // ApiMethods.DeviceInfo.
        Map<String, String> DeviceInfo = new HashMap<>(ApiMethods.DeviceInfo);
        DeviceInfo.put("action", "contact");
        DeviceInfo.put("speed_issue", DeviceUtils.getValueOfBoolean(speedIssue));
        DeviceInfo.put("connection_issue", DeviceUtils.getValueOfBoolean(connectionIssue));
        DeviceInfo.put("ads_issue", DeviceUtils.getValueOfBoolean(adsIssue));
        DeviceInfo.put("servers_issue", DeviceUtils.getValueOfBoolean(serversIssue));
        DeviceInfo.put("application_issue", DeviceUtils.getValueOfBoolean(applicationIssue));
        DeviceInfo.put("description", description);
        DeviceInfo.put("email", email);
        HttpRequestWrapper.POSTRequest(activity, PreferencesUtils.getServer(), DeviceInfo, listener);
    }

    public static void setEvent(Activity activity, String event, String description, HTTPRequestListener listener) {
        // Same copy-then-fill pattern as setUserContact, with the event name and its description
        // as the only extra fields.
        Map<String, String> DeviceInfo = new HashMap<>(ApiMethods.DeviceInfo);
        DeviceInfo.put("action", "event");
        DeviceInfo.put("event", event);
        DeviceInfo.put("description", description);
        HttpRequestWrapper.POSTRequest(activity, PreferencesUtils.getServer(), DeviceInfo, listener);
    }
}
