/*
 * Covers the launch sequence: loading panel data from the current endpoint, falling back to a
 * saved copy younger than a day, and moving to the backup endpoint on retry. It also checks the
 * dialogs for no network, server errors, invalid answers, blocked devices and countries, updates
 * and the custom dialog. Each test changes the served panel or saved preferences before a launch
 * or relaunch, then reads the screen through texts and assertHome.
 */
package com.mirotia.app;

import static com.mirotia.app.DeviceLauncher.find;
import static com.mirotia.app.DeviceLauncher.launch;
import static com.mirotia.app.DeviceLauncher.step;
import static com.mirotia.app.DeviceLauncher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.mirotia.app.dialogs.UpdateDialog;
import com.mirotia.app.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsSelectedServerNameAndFlag() throws Exception {
        launch(Intent.ACTION_MAIN);
        assertHome();
        ImageView flag = (ImageView) find("fh_iv_server_flag");
        // The flag is compared by its top-left pixel against de.png, so the image must have been
        // downloaded and decoded.
        int red = BitmapFactory.decodeStream(new FileInputStream("stubs/server/files/de.png")).getPixel(0, 0);
        assertEquals(red, ((BitmapDrawable) flag.getDrawable()).getBitmap().getPixel(0, 0));
        // The first request of a launch is the panel data request.
        assertEquals("app_data", StubServer.REQUESTS.get(0).get("action"));
    }

    @Test
    public void serverWithoutFlagStillShowsItsName() throws Exception {
        JSONObject server = PreferencesUtils.getSavedServer();
        server.remove("vpn_server_flag");
        PreferencesUtils.saveServer(server);
        launch(Intent.ACTION_MAIN);
        assertHome();
    }

    @Test
    public void homeLoadEndsWithTheActivityThatWentBeforeIt() throws Exception {
        StubServer.setPanel(panel("app_load_timeout", "30000"));
        launch(Intent.ACTION_MAIN);
        step("relaunch");
        // Idling 70 s runs well past the 30 s load timeout. Afterwards home must be shown and no
        // task may be left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertHome();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void noNetworkShowsNetworkErrorAndRetryGoesOn() throws Exception {
        // Going offline before launch makes the network check fail, so no request is sent.
        step("offline");
        launch(Intent.ACTION_MAIN);
        assertTrue(texts(), texts().startsWith("dialog: Network Error"));
        assertTrue(StubServer.REQUESTS.isEmpty());
        step("online");
        // button1 is the dialog's positive button, here Retry.
        step("button1");
        assertHome();
    }

    @Test
    public void serverErrorWithoutSavedCopyShowsErrorAndRetryUsesBackupEndpoint() throws Exception {
        StubServer.setPanel("stubs/server/missing.json");
        launch(Intent.ACTION_MAIN);
        assertTrue(texts(), texts().startsWith("dialog: Server Error"));
        // The first try goes to the primary endpoint. The failure advances the endpoint index, so
        // the retry, recorded third, goes to the backup.
        assertEquals("api.primary.example", StubServer.REQUESTS.get(0).get("host"));
        StubServer.setPanel(PANEL);
        step("button1");
        assertEquals("api.backup.example", StubServer.REQUESTS.get(2).get("host"));
        assertHome();
    }

    @Test
    public void serverErrorOrUnparsableAnswerWithSavedCopyUsesIt() throws Exception {
        launch(Intent.ACTION_MAIN);
        // 80000 s ago is under a day (86400 s), so the saved copy is still usable.
        String saveTime = String.valueOf(System.currentTimeMillis() / 1000 - 80000);
        PreferencesUtils.setStringSinglePref("app_data_save_time", saveTime);
        // Both a missing panel and a non-JSON answer fall back to the saved copy. The save time
        // staying the same shows the copy was not rewritten.
        for (String broken : new String[]{"stubs/server/missing.json", "README.md"}) {
            StubServer.setPanel(broken);
            step("relaunch");
            assertHome();
            assertEquals(saveTime, PreferencesUtils.getStringSinglePrefs("app_data_save_time", ""));
        }
    }

    @Test
    public void unparsableAnswerWithoutSavedCopyShowsInvalidResponse() throws Exception {
        StubServer.setPanel("README.md");
        launch(Intent.ACTION_MAIN);
        assertTrue(texts(), texts().startsWith("dialog: Invalid Server Response"));
        step("button1");
        assertEquals("api.backup.example", StubServer.REQUESTS.get(2).get("host"));
    }

    @Test
    public void savedCopyOlderThanADayIsNotUsed() throws Exception {
        launch(Intent.ACTION_MAIN);
        // 86401 s is one second past a day, so the copy is too old and the non-JSON answer is
        // reported.
        PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000 - 86401));
        StubServer.setPanel("README.md");
        step("relaunch");
        assertTrue(texts(), texts().startsWith("dialog: Invalid Server Response"));
    }

    @Test
    public void blockedDeviceGetsADialogWithNoWayOn() throws Exception {
        StubServer.setPanel(panel("blocked_device_ids", new JSONArray().put("SOME-DEVICE")));
        PreferencesUtils.setPreferenceContext(RuntimeEnvironment.getApplication());
        PreferencesUtils.setStringSinglePref("UUID", "SOME-DEVICE");
        launch(Intent.ACTION_MAIN);
        assertTrue(texts(), texts().startsWith("dialog: your device is blocked"));
        assertFalse(texts(), texts().contains("Retry"));
        // Back must not close the blocked dialog.
        step("back");
        assertTrue(texts(), texts().startsWith("dialog: your device is blocked"));
    }

    @Test
    public void savedCopyWithAnotherStatusIsAnInvalidResponse() throws Exception {
        PreferencesUtils.setPreferenceContext(RuntimeEnvironment.getApplication());
        // A fresh saved copy with an error status is still rejected.
        PreferencesUtils.setStringSinglePref("app_data", "{\"status\":\"error\",\"message\":\"maintenance\"}");
        PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
        StubServer.setPanel("README.md");
        launch(Intent.ACTION_MAIN);
        assertTrue(texts(), texts().startsWith("dialog: Invalid Server Response"));
    }

    @Test
    public void listedCountryGetsTheBlockedDialogWhoseButtonOpensTheUrl() throws Exception {
        StubServer.setPanel(panel("blocked_countries_details.blocked_countries_list", new JSONArray().put("Germany")));
        MainActivity activity = launch(Intent.ACTION_MAIN);
        assertTrue(texts(), texts().startsWith("dialog: Not available in your country"));
        step("back");
        step("dc_btn_click");
        assertEquals("https://example.org/blocked", shadowOf(activity).getNextStartedActivity().getDataString());
        // The click is also reported as an event, and the dialog stays up, even after a relaunch.
        assertEquals("BLOCKED_COUNTRY_DIALOG_CLICK", StubServer.REQUESTS.get(StubServer.REQUESTS.size() - 1).get("event"));
        assertTrue(texts(), texts().startsWith("dialog: Not available in your country"));
        step("relaunch");
        assertTrue(texts(), texts().startsWith("dialog: Not available in your country"));
    }

    @Test
    public void newerVersionIsOfferedAndItsLinkIsShared() throws Exception {
        launch(Intent.ACTION_MAIN);
        assertFalse(texts(), texts().contains("Update now"));
        // A higher version code brings up the update offer, and its link becomes the shared
        // UPDATE_LINK.
        StubServer.setPanel(panel("update_details.update_version_code", "4", "update_details.update_link", "https://example.org/new"));
        step("relaunch");
        assertTrue(texts(), texts().startsWith("dialog:") && texts().contains("Update now"));
        assertEquals("https://example.org/new", UpdateDialog.UPDATE_LINK);
    }

    @Test
    public void customDialogShowsAtLaunchWhenTurnedOn() throws Exception {
        StubServer.setPanel(panel("custom_dialog_details.custom_dialog_enabled", "true"));
        launch(Intent.ACTION_MAIN);
        assertTrue(texts(), texts().startsWith("dialog:") && texts().contains("Cancel"));
        step("dc_cancel");
        assertTrue(texts(), texts().startsWith("screen:"));
    }

    @Test
    public void relaunchFromDisconnectButtonUsesSavedData() throws Exception {
        launch(Intent.ACTION_MAIN);
        StubServer.setPanel("stubs/server/missing.json");
        StubServer.REQUESTS.clear();
        // A relaunch from the disconnect button reuses the data already loaded, so it sends no
        // request even though the served panel is now missing.
        step("relaunch:FROM_DISCONNECT_BTN");
        assertHome();
        assertTrue(StubServer.REQUESTS.isEmpty());
    }
}
