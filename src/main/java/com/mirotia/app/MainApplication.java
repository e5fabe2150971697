/*
 * Prepares preference storage and the V2ray controller, with the launcher icon and app name, when
 * the process starts.
 */
package com.mirotia.app;

import android.app.Application;

import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.lib.v2ray.V2rayController;

public class MainApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesUtils.setPreferenceContext(this);
        V2rayController.init(this, R.drawable.ic_launcher, getString(R.string.app_name));
    }

}
