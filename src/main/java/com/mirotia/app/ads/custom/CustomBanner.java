/*
 * Reads custom_banner_details from AppConfigs.APP_DATA once, in the constructor, and either hides
 * the given ImageView or shows it. When shown, it loads the image through HttpRequestWrapper and
 * sets a click listener. A missing key, or any other failure during setup, hides the banner.
 */
package com.mirotia.app.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirotia.app.network.HttpRequestWrapper;
import com.mirotia.app.utils.AppConfigs;

import org.json.JSONObject;

/**
 * The panel's own banner: its image, opening its link when tapped, or hidden when turned off.
 */
public class CustomBanner {

    public CustomBanner(Activity activity, ImageView banner) {
        try {
            JSONObject details = AppConfigs.APP_DATA.getJSONObject("custom_banner_details");
            // Any value other than the exact string "true" hides the banner.
            if (!details.getString("custom_banner_enabled").equals("true")) {
                banner.setVisibility(View.GONE);
                return;
            }
            banner.setVisibility(View.VISIBLE);
            HttpRequestWrapper.LoadImageFromURL(activity, details.getString("custom_banner_image"), banner);
            banner.setOnClickListener(view -> {
                try {
                    // The URL is read at tap time from the same details object; a missing key, or
                    // no app able to open the URL, shows a toast.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(details.getString("custom_banner_url"))));
                } catch (Exception e) {
                    Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            banner.setVisibility(View.GONE);
        }
    }
}
