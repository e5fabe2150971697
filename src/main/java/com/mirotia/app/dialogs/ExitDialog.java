/*
 * Builds and shows a yes/no dialog from the shared dialog_yes_or_no layout as soon as it is
 * constructed, with the layout's ad holder hidden and its texts set for exiting.
 */
package com.mirotia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirotia.app.R;

/**
 * Asks before leaving the app; Yes finishes the activity.
 */
public class ExitDialog {
    /**
     * This is a field, not a local, because the button lambdas refer to it; they are created
     * before it is assigned but run only on taps, after show.
     */
    private AlertDialog alertDialog;

    public ExitDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);

        TextView description = dialogView.findViewById(R.id.dyn_tv_description);
        Button btn_yes = dialogView.findViewById(R.id.dyn_btn_yes);
        Button btn_no = dialogView.findViewById(R.id.dyn_btn_no);
        // The shared layout has a native ad slot, which this dialog leaves empty and hidden.
        dialogView.findViewById(R.id.dyn_native_ads_holder).setVisibility(View.GONE);

        description.setText("Do you want to exit?");
        btn_no.setText("No");
        btn_yes.setText("Yes, Exit");

        btn_no.setOnClickListener(v -> alertDialog.dismiss());
        btn_yes.setOnClickListener(v -> {
            alertDialog.dismiss();
            // The dialog is dismissed before finish, so its window is closed while its activity
            // still exists.
            activity.finish();
        });

        builder.setView(dialogView);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
