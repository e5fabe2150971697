package com.mirotia.app.ads.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdmobWrapper {

    //The callback runs once the ads SDK has finished initialising
    public static void initAdmobWrapper(Activity activity, Context context, Runnable onInitialized) {
        // onInitialized runs whatever the initialization status says, because the status is
        // ignored.
        MobileAds.initialize(context, initializationStatus -> onInitialized.run());
    }
}
