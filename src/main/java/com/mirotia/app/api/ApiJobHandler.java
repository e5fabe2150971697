/*
 * Loads the app's remote configuration and turns it into the app's startup state, then signals the
 * listener when startup may go on. setConstructors must run first so ApiMethods has its device
 * info. getAppData then checks the network, requests the data and hands a good reply to
 * parse_app_data. When the reply fails and the saved copy in preferences is still fresh, it falls
 * back to that copy through getAppDataFromSave. parse_app_data writes the shared AppConfigs fields
 * and builds the ad, update, blocked-apps, servers and dialog helpers. It calls OnJobDone only
 * after the blocked-countries check reports not blocked and AdmobWrapper finishes.
 */
package com.mirotia.app.api;

import android.app.Activity;
import android.content.Context;

import com.mirotia.app.ads.AdsServicesWrapper;
import com.mirotia.app.ads.admob.AdmobWrapper;
import com.mirotia.app.ads.custom.CustomDialog;
import com.mirotia.app.dialogs.UpdateDialog;
import com.mirotia.app.network.NetworkUtils;
import com.mirotia.app.utils.AppConfigs;
import com.mirotia.app.utils.BlockedAppsUtils;
import com.mirotia.app.utils.BlockedCountriesUtils;
import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.app.utils.ServersUtils;

import org.json.JSONObject;

public final class ApiJobHandler {

    //These methods set up all parameters for doing network requests
    public static void setConstructors(Activity activity) {
        ApiMethods.initialize(activity);
    }


    public static void getAppData(final Activity activity, Context context, final APIJobListener listener) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            // With no connection nothing is sent, and the retry action calls this method again, so
            // the check repeats on every retry.
            NetworkUtils.showNetworkError(activity, "Network Error", "No internet connection , please check your connection and retry.", "NETWORK_ERROR", false, () -> getAppData(activity, context, listener));
        } else {
            ApiMethods.getAppData(activity, httpResponseWrapper -> {
                if (!httpResponseWrapper.isAPIResponseSuccess()) {
                    // A failed request falls back to the saved reply only while it is younger than
                    // SAVE_DATA_LIFE_TIME. Otherwise the user gets a retry dialog and the failure
                    // is reported as an event.
                    if (isSaveDataOk()) {
                        //App Data not ok , trying to use from local saved data
                        getAppDataFromSave(activity, context, listener);
                    } else {
                        NetworkUtils.showNetworkError(activity, "Server Error", "Application can`t connect to server, please retry.", httpResponseWrapper.getHTTPResponse(), false, () -> getAppData(activity, context, listener));
                        setEvent(activity, "Network_Exception", httpResponseWrapper.getHTTPResponse());
                    }
                } else {
                    // Any missing key or wrong type while parsing, or a status other than the two
                    // accepted, lands in the catch below. The catch then makes the same choice
                    // between the save and a retry as a failed request does.
                    try {
                        parse_app_data(activity, context, httpResponseWrapper.getJSONResponse(), listener, false);
                    } catch (Exception ex) {
                        setEvent(activity, "Network_Exception", ex.toString());
                        if (isSaveDataOk()) {
                            //App Data not ok , trying to use from local saved data
                            getAppDataFromSave(activity, context, listener);
                        } else {
                            NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", ex.toString(), false, () -> getAppData(activity, context, listener));
                        }
                    }
                }
            });
        }
    }

    /**
     * When nothing was saved, the default "{}" has no status, so parse_app_data throws and the
     * retry dialog is shown. Its retry goes back to the network path, not to the save.
     */
    public static void getAppDataFromSave(Activity activity, Context context, final APIJobListener listener) {
        try {
            parse_app_data(activity, context, new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data", "{}")), listener, true);
        } catch (Exception ex) {
            NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", ex.toString(), false, () -> getAppData(activity, context, listener));
        }
    }

    /**
     * Accepts only status "success" or "device_blocked"; any other status throws with the server's
     * message. A response read back from the save is not saved again, so it keeps its save time.
     */
    private static void parse_app_data(final Activity activity, final Context context, JSONObject response, final APIJobListener listener, boolean fromSave) throws Exception {
        if (response.getString("status").equals("success")) {
            AppConfigs.APP_DATA = response.getJSONObject("result");
            AppConfigs.APPLICATION_LOAD_TIME = AppConfigs.APP_DATA.getLong("app_load_timeout");

            new AdsServicesWrapper(activity, AppConfigs.APP_DATA.getJSONObject("ad_services_details"));
            new UpdateDialog(activity, AppConfigs.APP_DATA);
            new BlockedAppsUtils(activity, AppConfigs.APP_DATA.getJSONArray("blocked_apps_details"));

            // ServersUtils gets false only when the activity was started with the
            // FROM_DISCONNECT_BTN action, and true for any other action or a null one.
            if ("FROM_DISCONNECT_BTN".equals(activity.getIntent().getAction())) {
                new ServersUtils(false);
            } else {
                new ServersUtils(true);
            }

            new CustomDialog(activity);

            // Saving and the ads start both wait for this callback, so a reply that reports a
            // blocked country is not saved and OnJobDone is never called from here.
            new BlockedCountriesUtils(activity, AppConfigs.APP_DATA.getJSONObject("blocked_countries_details"), blocked -> {
                if (!blocked) {
                    if (!fromSave) {
                        PreferencesUtils.setStringSinglePref("app_data", response.toString());
                        // The save time is stored in whole seconds, the same unit isSaveDataOk
                        // compares against.
                        PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
                    }
                    AdmobWrapper.initAdmobWrapper(activity, context, listener::OnJobDone);
                }
            });
        } else if (response.getString("status").equals("device_blocked")) {
            //device is blocked and no need to continue connection , saving response and showing alert
            if (!fromSave) {
                PreferencesUtils.setStringSinglePref("app_data", response.toString());
                PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
            }
            // No retry action is passed here, and OnJobDone is not called on this path.
            NetworkUtils.showNetworkError(activity, "your device is blocked", "Your device has been permanently blocked due to suspicious activity. Contact support for more information.", response.getString("message"), false, null);
        } else {
            throw new Exception(response.getString("message"));
        }

    }

    public static void setConnectionStatus(Activity activity, String pCountry, String pIp, String pProtocol, String pPort, String pStatus, boolean pUploaded) {
    }

    public static void setEvent(Activity activity, String pEvent, String pDescription) {
        // The server's answer is ignored; the empty listener is there only to satisfy the call.
        ApiMethods.setEvent(activity, pEvent, pDescription, httpResponseWrapper -> {
        });
    }


    /**
     * True only if the stored save time parses as a number and lies less than SAVE_DATA_LIFE_TIME
     * seconds in the past. For example, saved at 1000 and now 1500 gives 500, which is fresh if
     * the life time is above 500. A non-numeric stored time throws, the exception is swallowed,
     * and the result is false.
     */
    private static boolean isSaveDataOk() {
        boolean save_ok = false;

        try {
            long save_date = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time", "100000"));
            long now_date = System.currentTimeMillis() / 1000;

            if ((now_date - save_date) < AppConfigs.SAVE_DATA_LIFE_TIME) {
                save_ok = true;
            }
        } catch (Exception ignored) {
        }

        return save_ok;
    }
}
