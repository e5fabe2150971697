/*
 * Builds a static list of installed package names that match remote blocking rules. Each rule
 * object carries a package string and a flag that picks substring or exact matching. Every
 * installed package is tested against every rule.
 */
package com.mirotia.app.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedAppsUtils {

    /**
     * Filled by the constructor and never cleared here, so building twice, or two rules matching
     * one package, adds repeated entries.
     */
    public static List<String> REMOTE_BLOCKED_APPS = new ArrayList<>();

    public BlockedAppsUtils(Activity activity, JSONArray REMOTEBlockedApps) {

        try {
            makeRemoteBlockedAppsList(activity, REMOTEBlockedApps);

        } catch (Exception e) {
            // Any failure, such as a rule missing a key, sets the field to null and drops any
            // entries already added.
            REMOTE_BLOCKED_APPS = null;
        }

    }

    private void makeRemoteBlockedAppsList(Activity activity, JSONArray blockedApps) throws Exception {
        for (int i = 0; i < blockedApps.length(); i++) {
            JSONObject object = blockedApps.getJSONObject(i);
            List<PackageInfo> packList = activity.getPackageManager().getInstalledPackages(0);
            for (int j = 0; j < packList.size(); j++) {
                PackageInfo packInfo = packList.get(j);
                // One fixed package name is never added, whatever the rules say.
                if (!"com.proxmaster.gemvp.org".equals(packInfo.applicationInfo.packageName)) {
                    // Only the exact string "true" selects substring matching; any other value
                    // means exact equality.
                    if (object.getString("blocked_app_all_contain_with").equals("true")) {
                        if (packInfo.applicationInfo.packageName.contains(object.getString("blocked_app_package"))) {
                            REMOTE_BLOCKED_APPS.add(packInfo.applicationInfo.packageName);
                        }
                    } else {
                        if (packInfo.applicationInfo.packageName.equals(object.getString("blocked_app_package"))) {
                            REMOTE_BLOCKED_APPS.add(packInfo.applicationInfo.packageName);
                        }
                    }
                }
            }
        }
    }

}
