// Stand-in for the Google Mobile Ads SDK: the view that shows a native ad's texts in the views it is given.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    /**
     * Sets the texts itself; in the SDK, the app sets them.
     */
    public void setNativeAd(NativeAd ad) {
        if (headlineView instanceof TextView tv) tv.setText(ad.getHeadline());
        if (bodyView instanceof TextView tv) tv.setText(ad.getBody());
        if (callToActionView instanceof TextView tv) tv.setText(ad.getCallToAction());
    }
}
