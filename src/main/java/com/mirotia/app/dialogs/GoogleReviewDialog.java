/*
 * Uses two preference flags to time a one-time review prompt. The first call only records
 * HOME_OPENED_BEFORE. The next call records REVIEW_ASKED and shows the dialog, and every later
 * call returns at once. The dialog reuses the dialog_yes_or_no layout with its ad holder hidden,
 * and its Rate button opens the store page for this app's package.
 */
package com.mirotia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.app.BuildConfig;
import com.mirotia.app.R;
import com.mirotia.app.utils.PreferencesUtils;

/**
 * Asks once per install for a store review, from the second time the home screen opens on. The
 * answer is remembered, whichever it was.
 */
public class GoogleReviewDialog {
    private AlertDialog alertDialog;

    public GoogleReviewDialog(Context context, Activity activity) {
        // This is checked first, so once the prompt has been asked, nothing is written or shown
        // again.
        if (PreferencesUtils.isExistPref("REVIEW_ASKED")) {
            return;
        }
        if (!PreferencesUtils.isExistPref("HOME_OPENED_BEFORE")) {
            PreferencesUtils.setStringSinglePref("HOME_OPENED_BEFORE", "true");
            return;
        }
        // The flag is saved before the dialog is built, so the prompt is not repeated even if
        // building or showing fails.
        PreferencesUtils.setStringSinglePref("REVIEW_ASKED", "true");

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);
        TextView description = dialogView.findViewById(R.id.dyn_tv_description);
        Button btn_yes = dialogView.findViewById(R.id.dyn_btn_yes);
        Button btn_no = dialogView.findViewById(R.id.dyn_btn_no);
        dialogView.findViewById(R.id.dyn_native_ads_holder).setVisibility(View.GONE);

        description.setText("Do you like the app? Please rate us on Google Play.");
        btn_no.setText("Not now");
        btn_yes.setText("Rate us");

        btn_no.setOnClickListener(v -> alertDialog.dismiss());
        btn_yes.setOnClickListener(v -> {
            try {
                // The market scheme needs an app that handles it; without one, startActivity
                // throws and a toast shows instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
            } catch (Exception e) {
                Toast.makeText(context, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
            alertDialog.dismiss();
        });

        alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog).setView(dialogView).setCancelable(true).create();
        alertDialog.show();
    }
}
