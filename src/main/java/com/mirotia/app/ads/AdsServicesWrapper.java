package com.mirotia.app.ads;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the panel's ad settings: one token (ad_place, ad_unit_id) for each place an ad is shown.
 */
public class AdsServicesWrapper {

    /**
     * Static, so every ad class reads what the latest constructor stored. Until one runs, both
     * flags stay off and the token list stays empty.
     */
    public static boolean SHOULD_REFRESH_ADS_AFTER_CONNECT = false;
    private static boolean LAUNCH_ADS_ENABLED = false;
    private static JSONArray ADS_TOKENS = new JSONArray();

    /**
     * Only the exact string "true" turns a flag on. A missing key throws and leaves the fields
     * after it unchanged.
     */
    public AdsServicesWrapper(Activity activity, JSONObject adServicesDetails) throws Exception {
        SHOULD_REFRESH_ADS_AFTER_CONNECT = adServicesDetails.getString("refresh_ads_after_connect").equals("true");
        LAUNCH_ADS_ENABLED = adServicesDetails.getString("launch_ads_enabled").equals("true");
        ADS_TOKENS = adServicesDetails.getJSONArray("ads");
    }

    /**
     * Returns null when the panel has no ad for the place; ads shown at launch (after the splash
     * and on home) are also turned off together by launch_ads_enabled.
     */
    public static JSONObject getToken(String adPlace, boolean isLaunchAd) {
        if (isLaunchAd && !LAUNCH_ADS_ENABLED) {
            return null;
        }
        // The first token whose ad_place matches wins. Entries that are not JSON objects are
        // skipped.
        for (int i = 0; i < ADS_TOKENS.length(); i++) {
            JSONObject token = ADS_TOKENS.optJSONObject(i);
            if (token != null && adPlace.equals(token.optString("ad_place"))) {
                return token;
            }
        }
        return null;
    }
}
