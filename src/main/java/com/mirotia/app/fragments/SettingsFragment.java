/*
 * Inflates the settings screen with a back arrow, which goes through the hosting activity's
 * ChangeFragmentListener, and a kill-switch row, which opens the system VPN settings screen with
 * Settings.ACTION_VPN_SETTINGS. If no activity handles that intent, startActivity throws and an
 * error toast with the exception text shows instead.
 */
package com.mirotia.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mirotia.app.R;
import com.mirotia.app.interfaces.ChangeFragmentListener;
import com.mirotia.app.network.NetworkUtils;

/**
 * The kill switch lives in the system's VPN settings (always-on VPN, block connections without
 * VPN), so this screen opens them.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.arrow_back).setOnClickListener(v -> ((ChangeFragmentListener) requireActivity()).backFragment());
        view.findViewById(R.id.fs_kill_switch).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        return view;
    }
}
