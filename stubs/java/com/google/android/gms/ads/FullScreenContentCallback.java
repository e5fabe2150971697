// Stand-in for the Google Mobile Ads SDK: callback for a full screen ad being dismissed or failing to show.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
