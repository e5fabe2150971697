/*
 * Checks the server list reached from the home screen: a pick is saved and shown in the home
 * header and flag, search filters rows by title without regard to case, back returns home, and a
 * pick while the VPN is connected opens a dialog whose yes switches and disconnects and whose no
 * keeps both the saved server and the connection.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.lib.v2ray.V2rayController;
import com.mirotia.lib.v2ray.utils.AppConfigs.V2RAY_STATES;

import java.io.FileInputStream;
import org.junit.Test;

public class ServersTest extends AppTestBase {

    @Test
    public void pickedServerIsSavedAndShownOnHome() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        step("fh_ll_servers_list");
        // The activity's line comes last in texts(), so its end holds the list rows in panel
        // order.
        assertTrue(texts(), texts().endsWith("Germany 1 | Netherlands 1 | United States 1 | Germany 2\n"));
        // A row: key finds the shown TextView with that text, so the selection mark is looked up
        // in that TextView's parent row; here Germany 1 is marked before any pick.
        ImageView mark = ((View) find("row:Germany 1").getParent()).findViewById(R.id.is_server_selected);
        assertEquals(activity.getDrawable(R.drawable.ic_selected).getConstantState(), mark.getDrawable().getConstantState());
        step("row:Netherlands 1");
        assertTrue(texts(), texts().contains("Mirotia VPN | Netherlands 1"));
        // Server ids in this panel follow list order: Germany 1 is 1, Netherlands 1 is 2 and
        // United States 1 is 3.
        assertEquals("2", PreferencesUtils.getSavedServer().getString("vpn_server_id"));
        int orange = BitmapFactory.decodeStream(new FileInputStream("stubs/server/files/nl.png")).getPixel(0, 0);
        assertEquals(orange, ((BitmapDrawable) ((ImageView) find("fh_iv_server_flag")).getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void searchFiltersByTitleAndBackLeavesTheSelection() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        step("fh_ll_servers_list");
        step("type:servers_et_search=GERMANY");
        // The upper-case query still matches Germany 1 and Germany 2, so the filter ignores case;
        // GERMANY itself leads the line because collect also reads the EditText's text.
        assertTrue(texts(), texts().endsWith("GERMANY | Germany 1 | Germany 2\n"));
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The keyboard is shown by hand first, so the next assertion proves that tapping the
        // search icon hides it.
        keyboard.showSoftInput(find("servers_et_search"), 0);
        step("servers_iv_search");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Clearing the field brings back every row, including the one the query had filtered out.
        step("type:servers_et_search=");
        assertTrue(texts(), texts().contains("United States 1"));
        step("servers_iv_back");
        assertHome();
    }

    @Test
    public void pickWhileConnectedYesSwitchesAndStops() throws Exception {
        connectAndPick("United States 1");
        step("dyn_btn_yes");
        assertTrue(texts(), texts().contains("Mirotia VPN | United States 1"));
        assertEquals("3", PreferencesUtils.getSavedServer().getString("vpn_server_id"));
        // Confirming the switch saves server 3 and leaves the VPN disconnected.
        assertEquals(V2RAY_STATES.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void pickWhileConnectedNoKeepsEverything() throws Exception {
        connectAndPick("United States 1");
        step("dyn_btn_no");
        step("servers_iv_back");
        assertHome();
        // Declining leaves server 1 saved and the tunnel still connected.
        assertEquals("1", PreferencesUtils.getSavedServer().getString("vpn_server_id"));
        assertEquals(V2RAY_STATES.V2RAY_CONNECTED, V2rayController.getConnectionState());
    }

    /**
     * Connects from the home screen, then opens the list and taps the given row; the asserted
     * dialog is the prompt the two tests answer. Each step idles the main looper for 40 rounds, so
     * every tap lands on a settled screen.
     */
    private static void connectAndPick(String title) throws Exception {
        launch(Intent.ACTION_MAIN);
        for (String tap : new String[]{"fh_iv_connect", "allow", "fh_iv_connect", "dct_tv_cancel", "fh_ll_servers_list", "row:" + title}) {
            step(tap);
        }
        assertTrue(texts(), texts().startsWith("dialog: Select Server Has been Changed"));
    }
}
