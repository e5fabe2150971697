/*
 * Builds a non-cancelable dialog with a spinning image once, in the constructor. show starts the
 * rotation and then shows the dialog; dismiss stops the rotation and hides the dialog. The same
 * instance can be shown and dismissed again and again.
 */
package com.mirotia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mirotia.app.R;

/**
 * A spinner that blocks the screen while an ad loads.
 */
public class ProcessDialog {

    private final AlertDialog alertDialog;
    private final ImageView rotate_view;
    private final RotateAnimation rotateAnimation;

    public ProcessDialog(Activity activity) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_process, null);
        rotate_view = dialogView.findViewById(R.id.dp_iv_process);

        // The pivot is the image's centre (0.5 of its own width and height), and the turn runs
        // from 0 to 359 degrees.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn takes 1.3 seconds, repeated without end at constant speed because of the linear
        // interpolator.
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Because it is not cancelable, back presses and outside taps cannot close it; only
        // dismiss() does.
        alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog).setView(dialogView).setCancelable(false).create();
    }

    public void show() {
        rotate_view.startAnimation(rotateAnimation);
        alertDialog.show();
    }

    public void dismiss() {
        rotate_view.clearAnimation();
        alertDialog.dismiss();
    }
}
