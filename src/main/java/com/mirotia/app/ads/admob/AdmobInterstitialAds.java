/*
 * Looks up the place's token through AdsServicesWrapper.getToken and starts an interstitial load
 * with its ad_unit_id as soon as the object is constructed. The result reaches the caller only
 * through the listener: onInterstitialAdLoaded(true, ad) once loaded, then
 * onInterstitialAdShowDone after the ad is shown, or onInterstitialAdLoaded(false, null) if
 * loading fails. Creating an instance is the call that sends the request.
 */
package com.mirotia.app.ads.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirotia.app.ads.AdsServicesWrapper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

/**
 * Loads the interstitial of one ad place. A place without a token fails to load.
 */
public class AdmobInterstitialAds {

    public AdmobInterstitialAds(Context context, Activity activity, String adPlace, boolean isLaunchAd, InterstitialAdListener listener) {
        JSONObject token = AdsServicesWrapper.getToken(adPlace, isLaunchAd);
        // There is no early return when the token is null: an empty unit id is passed and the
        // failure still arrives later through onAdFailedToLoad. The native and rewarded loaders
        // instead report false before their constructors return.
        InterstitialAd.load(context, token == null ? "" : token.optString("ad_unit_id"), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Closing the ad and failing to show it both end the ad's turn.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        listener.onInterstitialAdShowDone();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        listener.onInterstitialAdShowDone();
                    }
                });
                // The full-screen callback is attached before the listener receives the ad, so a
                // show started from inside the listener still reports its end.
                listener.onInterstitialAdLoaded(true, interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // No show-done call follows a failed load, so the listener must continue its flow
                // from this false result.
                listener.onInterstitialAdLoaded(false, null);
            }
        });
    }

    public interface InterstitialAdListener {
        void onInterstitialAdLoaded(boolean isLoaded, @Nullable InterstitialAd ad);

        void onInterstitialAdShowDone();
    }
}
