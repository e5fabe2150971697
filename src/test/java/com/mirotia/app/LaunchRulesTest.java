/*
 * Tests server and endpoint choice without starting the activity. Each test loads changed panel
 * data straight into AppConfigs.APP_DATA and builds a ServersUtils, which reads it together with
 * the saved server. The base class has already saved the panel's first server.
 */
package com.mirotia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.mirotia.app.utils.AppConfigs;
import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.app.utils.ServersUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

public class LaunchRulesTest extends AppTestBase {

    private static void loadPanel(Object... changes) throws Exception {
        // The changes pass through a written file, so they reach the app as the same JSON text the
        // server would send.
        AppConfigs.APP_DATA = new JSONObject(new String(Files.readAllBytes(Paths.get(panel(changes)))));
    }

    private static JSONObject server(int index) throws Exception {
        return AppConfigs.APP_DATA.getJSONArray("free_servers").getJSONObject(index);
    }

    @Test
    public void endpointsCycleFromPrimaryToBackupAndBack() {
        // Each addServerIndex moves to the next endpoint and wraps from the backup back to the
        // primary.
        assertEquals("https://api.primary.example/app/", PreferencesUtils.getServer());
        PreferencesUtils.addServerIndex();
        assertEquals("https://api.backup.example/app/", PreferencesUtils.getServer());
        PreferencesUtils.addServerIndex();
        assertEquals("https://api.primary.example/app/", PreferencesUtils.getServer());
    }

    @Test
    public void firstSelectionKeepsTheSavedServerAndRandomReplacesIt() throws Exception {
        loadPanel();
        PreferencesUtils.saveServer(server(2));
        // Under the default selection rule, the saved third server, with id 3, is kept.
        new ServersUtils(true);
        assertEquals("3", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));

        loadPanel("server_setting_details.default_server_selection", "random");
        // Random selection must change the server in each of ten rounds and save the new choice.
        for (int i = 0; i < 10; i++) {
            String before = ServersUtils.SELECTED_SERVER.getString("vpn_server_id");
            new ServersUtils(true);
            assertNotEquals(before, ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
            assertEquals(ServersUtils.SELECTED_SERVER.toString(), PreferencesUtils.getSavedServer().toString());
        }
    }

    @Test
    public void randomPickStaysInRangeAndKeepsTheOnlyServerThere() throws Exception {
        // With the random range set to 1 and 2 and an empty saved server, the test expects id 2 as
        // the only choice, both at selection and when changing server.
        loadPanel("server_setting_details.min_random_server_id", "1", "server_setting_details.max_random_server_id", "2");
        PreferencesUtils.saveServer(new JSONObject());
        new ServersUtils(true);
        assertEquals("2", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        ServersUtils.ChangeSelectedServer();
        assertEquals("2", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
    }

    @Test
    public void serversOfAnotherProtocolAreLeftOutAndASavedOneIsReplaced() throws Exception {
        loadPanel();
        // getJSONObject gives the object held in APP_DATA, so this changes the loaded panel
        // itself. The list then keeps three servers, and the saved openvpn one is replaced.
        server(0).put("vpn_server_protocol", "openvpn");
        PreferencesUtils.saveServer(server(0));
        new ServersUtils(true);
        assertEquals(3, AppConfigs.FREE_SERVERS_LIST.length());
        assertEquals("v2ray", ServersUtils.SELECTED_SERVER.getString("vpn_server_protocol"));
    }

    @Test
    public void panelWithAnotherDefaultProtocolIsRefused() throws Exception {
        loadPanel("server_setting_details.default_protocol", "openvpn");
        assertThrows(Exception.class, () -> new ServersUtils(true));
    }
}
