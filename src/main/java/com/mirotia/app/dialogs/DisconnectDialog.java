/*
 * Asks the user to confirm a disconnect. It shows a native ad when one is held in the static
 * disconnectNativeAds and hides the ad holder otherwise. The constructor builds and shows the
 * dialog. Yes releases the ad and then runs the callback; No only closes the dialog and keeps the
 * ad for the next one.
 */
package com.mirotia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirotia.app.R;
import com.mirotia.app.ads.admob.AdmobNativeAds;
import com.google.android.gms.ads.nativead.NativeAd;

public class DisconnectDialog {

    /**
     * Within this class it is only read and cleared: Yes destroys the ad and sets it to null, so
     * later dialogs hide the holder until it is set again.
     */
    public static NativeAd disconnectNativeAds = null;

    private AlertDialog alertDialog;
    private FrameLayout nativeAdView = null;

    public DisconnectDialog(Activity activity, final Runnable callback) {
        initDisconnectDialog(activity, callback);
    }

    private void initDisconnectDialog(Activity activity, final Runnable callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);

        TextView d_description = dialogView.findViewById(R.id.dyn_tv_description);
        Button btn_yes = dialogView.findViewById(R.id.dyn_btn_yes);
        Button btn_no = dialogView.findViewById(R.id.dyn_btn_no);
        nativeAdView = dialogView.findViewById(R.id.dyn_native_ads_holder);

        // Without an ad the holder is emptied and set to GONE, so the layout reserves no space for
        // it.
        if (disconnectNativeAds != null) {
            AdmobNativeAds.populateUnifiedNativeAdView(activity, disconnectNativeAds, nativeAdView);
        } else {
            nativeAdView.removeAllViews();
            nativeAdView.setVisibility(View.GONE);
        }

        d_description.setText("Are you sure to disconnect?");
        btn_no.setText("No, Cancel");
        btn_yes.setText("Yes, disconnect");

        btn_no.setOnClickListener(v -> alertDialog.dismiss());

        btn_yes.setOnClickListener(v -> {
            // The views are removed before destroy so the holder no longer shows the released ad.
            if (disconnectNativeAds != null) {
                if (nativeAdView != null) {
                    nativeAdView.removeAllViews();
                }
                disconnectNativeAds.destroy();
                disconnectNativeAds = null;
            }
            callback.run();
            alertDialog.dismiss();
        });

        builder.setView(dialogView);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
