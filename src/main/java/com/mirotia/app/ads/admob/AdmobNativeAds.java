/*
 * Looks up the place's token and, if there is one, builds an AdLoader that stores the loaded
 * native ad in public fields and then notifies the listener. Without a token, the listener hears
 * false before the constructor returns. The caller shows the ad with populateUnifiedNativeAdView,
 * which inflates the ad layout into a FrameLayout holder, and releases it with destroy. The
 * activity is kept only to inflate that layout.
 */
package com.mirotia.app.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirotia.app.R;
import com.mirotia.app.ads.AdsServicesWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONObject;

/**
 * Loads the native ad of one ad place and keeps it until destroyed.
 */
public class AdmobNativeAds {

    /**
     * This is true only between a successful load and destroy; with nativeAd, it tells callers
     * whether there is an ad to show.
     */
    public boolean isLoadSuccess = false;
    public NativeAd nativeAd = null;
    private final Activity activity;

    public AdmobNativeAds(Activity activity, Context context, String adPlace, boolean isLaunchAd, NativeAdListener listener) {
        this.activity = activity;
        JSONObject token = AdsServicesWrapper.getToken(adPlace, isLaunchAd);
        if (token == null) {
            // This runs synchronously inside the constructor, before the caller has the new
            // instance, so the listener cannot yet use that reference.
            listener.onNativeAdLoaded(false, null);
            return;
        }
        new AdLoader.Builder(context, token.optString("ad_unit_id"))
                .forNativeAd(ad -> {
                    // The fields are set before the listener runs, so code in the listener can
                    // already read nativeAd and isLoadSuccess.
                    nativeAd = ad;
                    isLoadSuccess = true;
                    listener.onNativeAdLoaded(true, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        listener.onNativeAdLoaded(false, null);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public void populateUnifiedNativeAdView(NativeAd ad, FrameLayout holder) {
        populateUnifiedNativeAdView(activity, ad, holder);
    }

    //Shows the ad in the holder, in place of anything it held before
    public static void populateUnifiedNativeAdView(Activity activity, NativeAd ad, FrameLayout holder) {
        // The layout is inflated with attachToRoot false, so the holder changes only after all
        // views are bound.
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.container_admob_native_ads, holder, false);
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        // The headline, body and call-to-action views are registered before setNativeAd, so the ad
        // is bound to views the SDK already knows.
        adView.setNativeAd(ad);
        // Clearing first keeps the holder at a single ad view when this is called again for a new
        // ad.
        holder.removeAllViews();
        holder.addView(adView);
        holder.setVisibility(View.VISIBLE);
    }

    /**
     * A null holder is allowed; otherwise its shown view is removed before the ad itself is
     * released.
     */
    public void destroy(FrameLayout holder) {
        if (holder != null) {
            holder.removeAllViews();
        }
        destroy();
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The fields are reset even when nativeAd was already null, so a second destroy call
        // leaves the same state.
        nativeAd = null;
        isLoadSuccess = false;
    }

    public interface NativeAdListener {
        void onNativeAdLoaded(boolean isLoaded, NativeAd ad);
    }
}
