// Stand-in for the Google Mobile Ads SDK: listener for the result of an AdLoader load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
