/*
 * Fetches the token of the place and loads a rewarded interstitial with its ad_unit_id, passing
 * the result to the listener as (true, ad) or (false, null). Only loading happens here.
 * onRewardedInterstitialAdShowDone is declared in the listener but is never called by this class,
 * so the code that shows the ad must report the end of the show.
 */
package com.mirotia.app.ads.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mirotia.app.ads.AdsServicesWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.json.JSONObject;

/**
 * Loads the rewarded interstitial of one ad place. A place without a token reports a failed load
 * at once.
 */
public class AdmobRewardedInterstitialAds {

    public AdmobRewardedInterstitialAds(Activity activity, String adPlace, boolean isLaunchAd, RewardedInterstitialAdListener listener) {
        JSONObject token = AdsServicesWrapper.getToken(adPlace, isLaunchAd);
        if (token == null) {
            // The listener runs before the constructor returns, unlike the asynchronous load
            // callbacks below.
            listener.onRewardedInterstitialAdLoaded(false, null);
            return;
        }
        RewardedInterstitialAd.load(activity, token.optString("ad_unit_id"), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                listener.onRewardedInterstitialAdLoaded(true, ad);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                listener.onRewardedInterstitialAdLoaded(false, null);
            }
        });
    }

    public interface RewardedInterstitialAdListener {
        void onRewardedInterstitialAdLoaded(boolean isLoaded, RewardedInterstitialAd ad);

        void onRewardedInterstitialAdShowDone(boolean rewarded);
    }
}
