package com.mirotia.app;

import com.mirotia.app.dialogs.DisconnectDialog;
import com.mirotia.app.fragments.HomeFragment;
import com.mirotia.app.utils.AppConfigs;
import com.mirotia.app.utils.PreferencesUtils;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the stub server on the default panel data and puts back the app's static state, which
 * outlives one test's application; the panel's first server is the saved one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    static final String PANEL = "stubs/server/app_data.json";

    @Before
    public void resetApp() throws Exception {
        // Each test starts on the default panel, with no forced failure and no recorded requests.
        StubServer.start(PANEL);
        StubServer.setPanel(PANEL);
        StubServer.failAction("");
        StubServer.REQUESTS.clear();
        // Static fields outlive the application of one test, so they are put back before every
        // launch.
        AppConfigs.USER_COUNTRY = "U";
        HomeFragment.VPN_CONNECTION_STATE = HomeFragment.LAST_VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
        DisconnectDialog.disconnectNativeAds = null;
        //The first server is the one saved on an earlier launch
        PreferencesUtils.setPreferenceContext(RuntimeEnvironment.getApplication());
        // Saved before any launch, so assertHome can expect the first free server on screen.
        PreferencesUtils.saveServer(data().getJSONArray("free_servers").getJSONObject(0));
    }

    /**
     * Writes the default panel data with changes, given as pairs of a dotted key path and its new
     * value, and returns the file's path.
     */
    static String panel(Object... changes) throws Exception {
        JSONObject data = data();
        // Changes come as key and value pairs. An odd count makes changes[i + 1] throw.
        for (int i = 0; i < changes.length; i += 2) {
            // A dotted path such as "update_details.update_link" walks into nested objects. A
            // missing middle object throws.
            String[] keys = ((String) changes[i]).split("\\.");
            JSONObject object = data;
            for (int k = 0; k < keys.length - 1; k++) {
                object = object.getJSONObject(keys[k]);
            }
            // Putting null removes the key. Tests use this to drop a field from the panel.
            object.put(keys[keys.length - 1], changes[i + 1]);
        }
        // A new temp file on every call, so one test's panel never overwrites another's.
        File file = File.createTempFile("panel", ".json");
        Files.write(file.toPath(), data.toString().getBytes());
        return file.getPath();
    }

    static JSONObject data() throws Exception {
        // Read fresh on every call, so callers may change the returned object freely.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(PANEL))));
    }

    //Home shows the selected server, under no dialog but the review request
    static void assertHome() {
        String texts = DeviceLauncher.texts();
        // With no "screen:" marker, indexOf gives -1 and substring throws, which fails the check
        // too.
        assertTrue(texts, texts.substring(texts.indexOf("screen:")).contains("Germany 1") && !texts.contains("Retry"));
    }
}
