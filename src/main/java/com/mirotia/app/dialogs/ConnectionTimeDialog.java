/*
 * Tells the user their connection time is limited and offers to extend it by watching an ad. The
 * constructor builds and shows the sheet and marks the connection as normal. On the button click
 * it opens BoostTimeDialog as a spinner while an ad loads. shouldShowRewarded alternates between a
 * rewarded interstitial and a plain interstitial, and a failed rewarded load falls back to the
 * interstitial. When an ad grants the extension, the listener's timer is set and the super limit
 * and flags are written; a failed interstitial load shows a toast and resets the flags.
 */
package com.mirotia.app.dialogs;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.mirotia.app.R;
import com.mirotia.app.ads.admob.AdmobInterstitialAds;
import com.mirotia.app.ads.admob.AdmobRewardedInterstitialAds;
import com.mirotia.app.interfaces.SetTimerListener;
import com.mirotia.app.utils.AppConfigs;
import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.app.utils.ServersUtils;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;

public class ConnectionTimeDialog {

    private BottomSheetDialog bottomSheetDialog;

    public ConnectionTimeDialog(Activity activity, SetTimerListener timerListener) {

        bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_connection_time);

        Typeface customFont = ResourcesCompat.getFont(activity, R.font.iranian_sans);

        TextView d_description = bottomSheetDialog.findViewById(R.id.dct_description);
        Button btn_ok = bottomSheetDialog.findViewById(R.id.dct_btn_click);
        TextView cancel = bottomSheetDialog.findViewById(R.id.dct_tv_cancel);
        TextView title = bottomSheetDialog.findViewById(R.id.dct_title);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.15f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.15f);
        // The OK button pulses between normal size and 115 percent, 1200 ms each way, reversing
        // and repeating without end.
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(btn_ok, scaleX, scaleY);
        animation.setDuration(1200);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setRepeatMode(ObjectAnimator.REVERSE);
        animation.start();


        //فارسی و انگلیسی کردن
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
            title.setText("زمان اتصال شما محدود شده است");
            btn_ok.setText(ServersUtils.NORMAL_CONNECTION_TIME_FA_BUTTON);
            cancel.setText("لغو");
            d_description.setText(ServersUtils.NORMAL_CONNECTION_TIME_FA_DIALOG);
            title.setTypeface(customFont);
            btn_ok.setTypeface(customFont);
            cancel.setTypeface(customFont);
            d_description.setTypeface(customFont);

        } else {
            btn_ok.setText(ServersUtils.NORMAL_CONNECTION_TIME_EN_BUTTON);
            d_description.setText(ServersUtils.NORMAL_CONNECTION_TIME_EN_DIALOG);
        }


        // تبدیل فلگ کانکشن به نرمال
        PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");

        btn_ok.setOnClickListener(view -> {

            // The spinner sheet is created before the ad request so that every ad callback below
            // can close it. A JSONException from it is rethrown unchecked.
            BoostTimeDialog boostTimeDialog;
            try {
                boostTimeDialog = new BoostTimeDialog(activity);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            if (shouldShowRewarded()) {

                new AdmobRewardedInterstitialAds(activity, "boost_speed_ads", false, new AdmobRewardedInterstitialAds.RewardedInterstitialAdListener() {
                    @Override
                    public void onRewardedInterstitialAdLoaded(boolean ad_loaded, RewardedInterstitialAd ad) {
                        // When the rewarded ad is ready, the spinner closes at once and the
                        // extension is granted only from the reward callback. Closing the ad
                        // without earning the reward grants nothing, since
                        // onRewardedInterstitialAdShowDone does no work.
                        if (ad_loaded) {
                            boostTimeDialog.dismiss();
                            ad.show(activity, rewardItem -> {

                                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran"))
                                    Toast.makeText(activity, "تبریک زمان اتصال شماافزایش یافت", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activity, "Your connection time increased.", Toast.LENGTH_LONG).show();

                                // These four steps make up the extension and appear identically in
                                // all three grant callbacks, so a change to one must be copied to
                                // the other two.
                                timerListener.setTimer();
                                PreferencesUtils.setUnencodedStringSinglePref("CONNECTION_TIME_LIMIT", ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                                ServersUtils.IS_ADS_LOADED = true;
                                PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "true");
                            });
                        } else {
                            // A rewarded ad that failed to load falls back to the same
                            // interstitial flow used on the other branch, so the user still gets a
                            // chance at the extension.
                            new AdmobInterstitialAds(activity, activity, "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                                @Override
                                public void onInterstitialAdLoaded(boolean ad_loaded, InterstitialAd mInterstitialAd) {
                                    // The spinner closes on both outcomes, before the ad is shown
                                    // or the failure toast appears.
                                    boostTimeDialog.dismiss();
                                    if (ad_loaded) {
                                        mInterstitialAd.show(activity);
                                    } else {

                                        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran"))
                                            Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();

                                        // A failed load resets both flags and leaves
                                        // CONNECTION_TIME_LIMIT untouched.
                                        ServersUtils.IS_ADS_LOADED = false;
                                        PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");

                                    }
                                }

                                @Override
                                public void onInterstitialAdShowDone() {

                                    if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran"))
                                        Toast.makeText(activity, "تبریک زمان اتصال شماافزایش یافت", Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(activity, "Your connection time increased.", Toast.LENGTH_LONG).show();

                                    // The interstitial has no reward step, so finishing its show
                                    // is enough to grant the extension.
                                    timerListener.setTimer();
                                    PreferencesUtils.setUnencodedStringSinglePref("CONNECTION_TIME_LIMIT", ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                                    ServersUtils.IS_ADS_LOADED = true;
                                    PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "true");
                                }
                            });
                        }
                    }

                    @Override
                    public void onRewardedInterstitialAdShowDone(boolean rewarded) {

                    }
                });
            } else {
                //show admob interstitial
                new AdmobInterstitialAds(activity, activity, "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean ad_loaded, InterstitialAd mInterstitialAd) {
                        // Same handling as the fallback interstitial above: the spinner closes,
                        // then either the ad shows or a toast appears and both flags are reset.
                        boostTimeDialog.dismiss();
                        if (ad_loaded) {
                            mInterstitialAd.show(activity);
                        } else {

                            if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran"))
                                Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();

                            ServersUtils.IS_ADS_LOADED = false;
                            PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");

                        }
                    }

                    @Override
                    public void onInterstitialAdShowDone() {

                        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran"))
                            Toast.makeText(activity, "تبریک زمان اتصال شماافزایش یافت", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(activity, "Your connection time increased.", Toast.LENGTH_LONG).show();

                        timerListener.setTimer();
                        PreferencesUtils.setUnencodedStringSinglePref("CONNECTION_TIME_LIMIT", ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                        ServersUtils.IS_ADS_LOADED = true;
                        PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "true");
                    }
                });
            }


            // These run right after the ad request is started. They close the offer sheet and show
            // the spinner, which the ad callbacks close later.
            bottomSheetDialog.dismiss();
            boostTimeDialog.show();
        });


        // Cancel closes the sheet without any ad request; being cancelable, the sheet also closes
        // on back or an outside tap.
        bottomSheetDialog.findViewById(R.id.dct_cancel).setOnClickListener(view -> bottomSheetDialog.dismiss());
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();

    }

    // Alternates between rewarded and interstitial ads on each call
    private boolean shouldShowRewarded() {
        // The value lives in preferences with a default of "true", so it alternates across dialogs
        // and app runs. The first call ever returns true and stores "false", the next returns
        // false and stores "true", and so on.
        if (PreferencesUtils.getStringSinglePrefs("shouldShowRewarded", "true").equals("true")) {
            PreferencesUtils.setStringSinglePref("shouldShowRewarded", "false");
            return true;
        }

        PreferencesUtils.setStringSinglePref("shouldShowRewarded", "true");
        return false;
    }
}
