/*
 * Asks the user whether to connect to the newly selected server, reusing the yes-or-no layout with
 * its native ad holder hidden. The constructor builds and shows the dialog. Yes runs the callback
 * and then closes the dialog; No only closes it.
 */
package com.mirotia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirotia.app.R;

public class ChangeServerDialog {
    private AlertDialog alertDialog;

    public ChangeServerDialog(Activity activity,final Runnable callback) {
        initChangeServerDialog(activity, callback);
    }


    private void initChangeServerDialog(Activity activity,final Runnable callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);

        TextView description = dialogView.findViewById(R.id.dyn_tv_description);
        Button btn_yes = dialogView.findViewById(R.id.dyn_btn_yes);
        Button btn_no = dialogView.findViewById(R.id.dyn_btn_no);
        FrameLayout nativeAdView = dialogView.findViewById(R.id.dyn_native_ads_holder);
        nativeAdView.setVisibility(View.GONE);

        description.setText("Select Server Has been Changed, Do you want to connect to new server?");
        btn_no.setText("No");
        btn_yes.setText("Yes, Connect");

        // alertDialog is assigned below before the dialog is shown, so both click lambdas find it
        // set when a button is pressed.
        btn_no.setOnClickListener(v -> alertDialog.dismiss());

        btn_yes.setOnClickListener(v -> {
            callback.run();
            alertDialog.dismiss();
        });

        builder.setView(dialogView);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

}
