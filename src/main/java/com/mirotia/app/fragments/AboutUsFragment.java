/*
 * Inflates the about screen and wires three rows to openLink, each with its key in
 * about_us_details. A back arrow asks the hosting activity to go back; that activity must
 * implement ChangeFragmentListener.
 */
package com.mirotia.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mirotia.app.R;
import com.mirotia.app.interfaces.ChangeFragmentListener;
import com.mirotia.app.network.NetworkUtils;
import com.mirotia.app.utils.AppConfigs;

/**
 * Opens the panel's links from about_us_details.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        view.findViewById(R.id.arrow_back).setOnClickListener(v -> ((ChangeFragmentListener) requireActivity()).backFragment());
        view.findViewById(R.id.fau_telegram_channel).setOnClickListener(v -> openLink("telegram_channel_url"));
        view.findViewById(R.id.fau_telegram_support).setOnClickListener(v -> openLink("telegram_support_url"));
        view.findViewById(R.id.fau_website).setOnClickListener(v -> openLink("website_url"));
        return view;
    }

    /**
     * The link is looked up on every tap from AppConfigs.APP_DATA. A missing section or key, or no
     * app able to open the URL, is caught and shown through NetworkUtils.showToastError with the
     * exception text.
     */
    private void openLink(String key) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getJSONObject("about_us_details").getString(key))));
        } catch (Exception e) {
            NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
        }
    }
}
