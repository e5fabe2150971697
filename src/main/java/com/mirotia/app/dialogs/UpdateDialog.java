/*
 * Reads update_details from the app data passed in and stores update_link in UPDATE_LINK. It shows
 * the update dialog only when the panel's version code is greater than BuildConfig.VERSION_CODE.
 * The constructor throws on a missing key or a non-numeric version code, leaving the caller to
 * handle it. Update now opens UPDATE_LINK and closes the dialog; Later only closes it.
 */
package com.mirotia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.app.BuildConfig;
import com.mirotia.app.R;

import org.json.JSONObject;

/**
 * Offers the panel's newer version. The panel's link is kept in UPDATE_LINK for sharing, whether
 * or not the dialog shows.
 */
public class UpdateDialog {

    public static String UPDATE_LINK = "";

    public UpdateDialog(Activity activity, JSONObject appData) throws Exception {
        JSONObject details = appData.getJSONObject("update_details");
        // The link is stored before the version check, so it is kept even when no dialog follows.
        UPDATE_LINK = details.getString("update_link");
        // For example, "12" against a VERSION_CODE of 11 shows the dialog, while 11 or lower shows
        // nothing; non-numeric text makes Integer.parseInt throw NumberFormatException.
        if (Integer.parseInt(details.getString("update_version_code")) > BuildConfig.VERSION_CODE) {
            showUpdateDialog(activity, details);
        }
    }

    private void showUpdateDialog(Activity activity, JSONObject details) throws Exception {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog).setView(dialogView).setCancelable(true).create();

        ((TextView) dialogView.findViewById(R.id.du_update_title)).setText(details.getString("update_title"));
        ((TextView) dialogView.findViewById(R.id.du_update_description)).setText(details.getString("update_description"));
        ((TextView) dialogView.findViewById(R.id.du_update_version)).setText("Version " + details.getString("update_version_name"));
        ((TextView) dialogView.findViewById(R.id.du_update_size)).setText(details.getString("update_size"));

        dialogView.findViewById(R.id.du_update_now).setOnClickListener(view -> {
            try {
                // The static field is read at tap time, so a later UpdateDialog that replaces
                // UPDATE_LINK also changes where this button goes.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UPDATE_LINK)));
            } catch (Exception e) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
            alertDialog.dismiss();
        });
        dialogView.findViewById(R.id.du_update_later).setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
    }
}
