/*
 * Checks the back key on the home screen. Back first closes an open drawer, then asks before
 * exiting, where No keeps the activity and Yes finishes it. On a screen opened from the drawer,
 * back returns to home instead.
 */
package com.mirotia.app;

import static com.mirotia.app.DeviceLauncher.launch;
import static com.mirotia.app.DeviceLauncher.step;
import static com.mirotia.app.DeviceLauncher.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;

import com.mirotia.app.fragments.HomeFragment;

import org.junit.Test;

public class BackTest extends AppTestBase {

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        step("fh_ib_drawer");
        step("back");
        assertFalse(HomeFragment.drawer.isDrawerOpen(Gravity.LEFT));
        // A text that starts with "screen:" means no dialog is on top.
        assertTrue(texts(), texts().startsWith("screen:"));
        step("back");
        assertTrue(texts(), texts().startsWith("dialog: Do you want to exit?"));
        step("dyn_btn_no");
        assertHome();
        assertFalse(activity.isFinishing());
        step("back");
        step("dyn_btn_yes");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnASecondaryScreenPopsToHome() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        step("fh_ib_drawer");
        // Settings is reached through the drawer, so back must pop to home without the exit
        // question.
        step("cnl_ll_setting");
        step("back");
        assertTrue(texts(), texts().startsWith("screen:"));
        assertHome();
        assertFalse(activity.isFinishing());
    }
}
