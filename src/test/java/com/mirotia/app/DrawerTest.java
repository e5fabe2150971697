/*
 * Checks the drawer's entries from the home screen. Share, rate and privacy policy must start the
 * expected intents, and About Us opens the panel's links or shows an error toast for a missing
 * one. The kill switch opens the system VPN settings, and the contact form either sends its fields
 * or refuses an empty message. Started activities are read from the activity's shadow, and sent
 * forms from StubServer.REQUESTS.
 */
package com.mirotia.app;

import static com.mirotia.app.DeviceLauncher.launch;
import static com.mirotia.app.DeviceLauncher.step;
import static com.mirotia.app.DeviceLauncher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;

import com.mirotia.app.dialogs.UpdateDialog;
import com.mirotia.app.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DrawerTest extends AppTestBase {

    @Test
    public void drawerSharesRatesAndOpensPrivacyPolicy() throws Exception {
        // The shadow keeps the intents the activity starts, in order, and getNextStartedActivity
        // takes them one at a time.
        ShadowActivity activity = shadowOf(launch(Intent.ACTION_MAIN));
        step("fh_ib_drawer");
        assertTrue(HomeFragment.drawer.isDrawerOpen(Gravity.LEFT));
        step("cnl_ll_share");
        Intent share = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(UpdateDialog.UPDATE_LINK));
        step("fh_ib_drawer");
        step("cnl_ll_rate_us");
        assertTrue(activity.getNextStartedActivity().getDataString().startsWith("market://details?id="));
        step("cnl_ll_privacy_policies");
        assertEquals("https://example.org/privacy", activity.getNextStartedActivity().getDataString());
        step("cnl_iv_close");
        assertFalse(HomeFragment.drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void aboutUsOpensPanelLinksAndAMissingOneShowsTheErrorToast() throws Exception {
        // org.json's put with a null value removes the key, so this panel has no website URL at
        // all.
        StubServer.setPanel(panel("about_us_details.website_url", null));
        ShadowActivity activity = shadowOf(launch(Intent.ACTION_MAIN));
        step("fh_ib_drawer");
        step("cnl_ll_about_us");
        step("fau_telegram_channel");
        assertEquals("https://t.me/example_channel", activity.getNextStartedActivity().getDataString());
        step("fau_telegram_support");
        assertEquals("https://t.me/example_support", activity.getNextStartedActivity().getDataString());
        step("fau_website");
        // A missing URL starts nothing and only shows the error toast.
        assertNull(activity.getNextStartedActivity());
        assertEquals("Can`t load at this moments.", ShadowToast.getTextOfLatestToast());
        step("arrow_back");
        assertHome();
    }

    @Test
    public void killSwitchOpensTheSystemVpnSettings() throws Exception {
        ShadowActivity activity = shadowOf(launch(Intent.ACTION_MAIN));
        step("fh_ib_drawer");
        step("cnl_ll_setting");
        step("fs_kill_switch");
        assertEquals(Settings.ACTION_VPN_SETTINGS, activity.getNextStartedActivity().getAction());
    }

    @Test
    public void contactFormIsSentAfterAFailedTryAndGoesBack() throws Exception {
        launch(Intent.ACTION_MAIN);
        step("fh_ib_drawer");
        step("cnl_ll_contact_us");
        // Ticking the crash box is expected to send application_issue as true and speed_issue as
        // false.
        step("fcu_ch_crash");
        step("type:fcu_et_suggestion=Slow at night");
        step("type:fcu_et_email=me@example.org");
        // The first send is made to fail, and "fail:" turns failing off again so the second send
        // goes through. The typed message must survive the failed try.
        step("fail:contact");
        step("fcu_btn_send");
        step("fail:");
        assertEquals("Can`t send your message, please retry.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(), texts().contains("Slow at night"));
        step("fcu_btn_send");
        assertEquals("Thank you, your message has been sent.", ShadowToast.getTextOfLatestToast());
        // The last recorded request is the form, with every value arriving as a string.
        Map<String, String> sent = StubServer.REQUESTS.get(StubServer.REQUESTS.size() - 1);
        assertEquals("contact", sent.get("action"));
        assertEquals("true", sent.get("application_issue"));
        assertEquals("false", sent.get("speed_issue"));
        assertEquals("Slow at night", sent.get("description"));
        assertEquals("me@example.org", sent.get("email"));
        assertHome();
    }

    @Test
    public void contactFormWithAnEmptyFieldIsRefused() throws Exception {
        launch(Intent.ACTION_MAIN);
        step("fh_ib_drawer");
        step("cnl_ll_contact_us");
        step("type:fcu_et_email=me@example.org");
        step("fcu_btn_send");
        assertEquals("Please write your message and email.", ShadowToast.getTextOfLatestToast());
        // Only one request is recorded, the launch's own, so nothing was sent for the form without
        // a message.
        assertEquals(1, StubServer.REQUESTS.size());
    }
}
