/*
 * Shows a bottom sheet with a spinning image and a title and text taken from ServersUtils. The
 * texts are Persian with the custom font when the user's country is Iran, and English otherwise.
 * The constructor only builds the sheet; show starts the spin and opens it, and dismiss stops the
 * spin and closes it.
 */
package com.mirotia.app.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.mirotia.app.R;
import com.mirotia.app.utils.AppConfigs;
import com.mirotia.app.utils.ServersUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;

public class BoostTimeDialog {

    private BottomSheetDialog bottomSheetDialog;
    private RotateAnimation rotateAnimation;
    private ImageView rotate_view;

    public BoostTimeDialog(Activity activity) throws JSONException {

        initBoostTimeDialog(activity);
    }


    private void initBoostTimeDialog(Activity activity) throws JSONException {
        bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_boost_time);

        Typeface customFont = ResourcesCompat.getFont(activity, R.font.iranian_sans);

        TextView d_title = bottomSheetDialog.findViewById(R.id.dbt_title);
        TextView d_desc = bottomSheetDialog.findViewById(R.id.dbt_description);
        rotate_view = bottomSheetDialog.findViewById(R.id.dbt_iv_process);

        // Turns the image about its own center from 0 to 359 degrees every 1300 ms, repeating
        // without end at constant speed.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The country match ignores case, so "Iran" or "IRAN" also pick the Persian texts. Views
        // missing from the layout are skipped rather than causing a failure.
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
            if (d_title != null) {
                d_title.setText(ServersUtils.Boost_TITLE_FA);
                d_title.setTypeface(customFont);
            }
            if (d_desc != null) {
                d_desc.setText(ServersUtils.Boost_DESC_FA);
                d_desc.setTypeface(customFont);
            }

        } else {
            if (d_title != null) {
                d_title.setText(ServersUtils.Boost_TITLE_EN);
            }
            if (d_desc != null) {
                d_desc.setText(ServersUtils.Boost_DESC_EN);
            }
        }

    }


    public void show() {
        // The animation is attached on each show, using the one object the constructor created, so
        // repeated shows reuse the same spin.
        rotate_view.setAnimation(rotateAnimation);
        bottomSheetDialog.show();
    }





    public void dismiss() {
        // Clearing the animation before closing stops the spin; the next show attaches it again.
        if(rotateAnimation != null)
            rotate_view.clearAnimation();
        bottomSheetDialog.dismiss();
    }
}
