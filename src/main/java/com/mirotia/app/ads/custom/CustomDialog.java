/*
 * Reads custom_dialog_details from AppConfigs.APP_DATA in the constructor and, if enabled, builds
 * and shows an AlertDialog filled with the panel's title, description and button text. The button
 * opens custom_dialog_button_url and then closes the dialog; the cancel view only closes it. Any
 * failure while reading or building is swallowed by the constructor, so no dialog shows and
 * nothing is reported.
 */
package com.mirotia.app.ads.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.app.R;
import com.mirotia.app.utils.AppConfigs;

import org.json.JSONObject;

/**
 * The panel's own dialog, shown at launch when custom_dialog_enabled is "true". Its button opens
 * the panel's URL.
 */
public class CustomDialog {

    public CustomDialog(Activity activity) {
        try {
            JSONObject details = AppConfigs.APP_DATA.getJSONObject("custom_dialog_details");
            if (details.getString("custom_dialog_enabled").equals("true")) {
                showCustomDialog(activity, details);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A missing text key throws before show(), so a partly filled dialog is never shown.
     */
    private void showCustomDialog(Activity activity, JSONObject details) throws Exception {
        View itemView = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog).setView(itemView).setCancelable(true).create();

        TextView title = itemView.findViewById(R.id.dc_title);
        TextView description = itemView.findViewById(R.id.dc_description);
        Button dialog_btn = itemView.findViewById(R.id.dc_btn_click);

        title.setText(details.getString("custom_dialog_title"));
        description.setText(details.getString("custom_dialog_description"));
        dialog_btn.setText(details.getString("custom_dialog_button_title"));

        dialog_btn.setOnClickListener(view -> {
            try {
                // The URL is read only when tapped, so a missing url key does not stop the dialog
                // from showing; tapping then ends in the toast.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(details.getString("custom_dialog_button_url"))));
            } catch (Exception e) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether or not the link opened.
            alertDialog.dismiss();
        });
        itemView.findViewById(R.id.dc_cancel).setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
    }
}
