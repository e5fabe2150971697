/*
 * Builds the contact form: five issue checkboxes, a suggestion field and an email field. Send
 * checks the two text fields, hides the keyboard and passes everything to
 * ApiMethods.setUserContact. The callback thanks the user and goes back when the JSON response's
 * status is "success"; otherwise it shows an error toast. The hosting activity must implement
 * ChangeFragmentListener, which is used for both ways back.
 */
package com.mirotia.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mirotia.app.R;
import com.mirotia.app.api.ApiMethods;
import com.mirotia.app.interfaces.ChangeFragmentListener;
import com.mirotia.app.network.NetworkUtils;
import com.mirotia.app.utils.DeviceUtils;

/**
 * Sends the contact form; the suggestion and the email must not be empty.
 */
public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // The cast happens once, when the view is created, so a host that does not implement the
        // interface fails here rather than on a later tap.
        ChangeFragmentListener changeFragmentListener = (ChangeFragmentListener) requireActivity();
        CheckBox speed = view.findViewById(R.id.fcu_ch_speed);
        CheckBox connection = view.findViewById(R.id.fcu_ch_connection);
        CheckBox ads = view.findViewById(R.id.fcu_ch_ads);
        CheckBox servers = view.findViewById(R.id.fcu_ch_servers);
        CheckBox crash = view.findViewById(R.id.fcu_ch_crash);
        EditText suggestion = view.findViewById(R.id.fcu_et_suggestion);
        EditText email = view.findViewById(R.id.fcu_et_email);

        view.findViewById(R.id.arrow_back).setOnClickListener(v -> changeFragmentListener.backFragment());
        view.findViewById(R.id.fcu_btn_send).setOnClickListener(v -> {
            // Both texts are trimmed, so input made only of spaces counts as empty.
            String description = suggestion.getText().toString().trim();
            String mail = email.getText().toString().trim();
            if (description.isEmpty() || mail.isEmpty()) {
                Toast.makeText(requireContext(), "Please write your message and email.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The keyboard is hidden only after the check passes, so a rejected form stays open
            // for editing.
            DeviceUtils.hideKeyboard(requireActivity());
            ApiMethods.setUserContact(requireActivity(), speed.isChecked(), connection.isChecked(), ads.isChecked(), servers.isChecked(), crash.isChecked(), description, mail, httpResponseWrapper -> {
                try {
                    // A status other than "success" or a missing status lands in the catch; the
                    // raw HTTP response becomes the exception text shown as the toast's detail.
                    if (!httpResponseWrapper.getJSONResponse().getString("status").equals("success")) {
                        throw new Exception(httpResponseWrapper.getHTTPResponse());
                    }
                    Toast.makeText(requireContext(), "Thank you, your message has been sent.", Toast.LENGTH_SHORT).show();
                    changeFragmentListener.backFragment();
                } catch (Exception e) {
                    NetworkUtils.showToastError(requireActivity(), "Can`t send your message, please retry.", e.toString());
                }
            });
        });
        return view;
    }
}
