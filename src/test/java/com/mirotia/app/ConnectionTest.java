/*
 * Drives the connect button through VPN sessions. The tests cover consent, the connecting and
 * connected states, the connection-time dialog, the timer and speed views, the disconnect question
 * with its native ad, a server that fails its test, and the extra-time offer. Panel data is
 * changed per test through panel. The button's state is read back from the drawable resource it
 * was created from.
 */
package com.mirotia.app;

import static com.mirotia.app.DeviceLauncher.find;
import static com.mirotia.app.DeviceLauncher.launch;
import static com.mirotia.app.DeviceLauncher.settle;
import static com.mirotia.app.DeviceLauncher.step;
import static com.mirotia.app.DeviceLauncher.texts;
import static com.mirotia.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED;
import static com.mirotia.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTING;
import static com.mirotia.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.lib.v2ray.V2rayController;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectionTest extends AppTestBase {

    @Test
    public void connectAsksConsentThenConnectsWithTimerSpeedsAndNormalLimit() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // The interstitial for before connecting is expected to be loaded by the time launch
        // returns.
        assertNotNull(MainActivity.MainBeforeConnectInterstitial);
        step("fh_iv_connect");
        // The first tap starts the system VPN consent activity instead of connecting.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        step("allow");
        assertEquals("Permission granted please click again on connection button", ShadowToast.getTextOfLatestToast());
        // After consent the app asks for another tap, and only that tap starts connecting.
        step("quick:fh_iv_connect");
        assertEquals(R.drawable.btn_connecting, button());
        settle();
        assertTrue(texts(), texts().startsWith("dialog: Connection time"));
        step("dct_cancel");
        assertEquals(R.drawable.btn_connected, button());
        // 00:40:00 is the normal limit once the extra time is declined.
        assertEquals("00:40:00", text("fh_tv_timer_end"));
        assertEquals("0 B/s", text("fh_tv_download"));
        assertTrue(find("fh_btn_share").isShown());
        String timer = text("fh_tv_timer_normal");
        // The elapsed timer must change between two settles, which shows it is running.
        settle();
        assertNotEquals(timer, text("fh_tv_timer_normal"));
    }

    @Test
    public void disconnectAsksWithTheNativeAdAndOnlyYesStops() throws Exception {
        StubServer.setPanel(panel("ad_services_details.refresh_ads_after_connect", "false"));
        connect();
        step("dct_cancel");
        step("fh_iv_connect");
        assertTrue(texts(), texts().startsWith("dialog: Are you sure to disconnect? | Ad"));
        // No must leave the tunnel connected; only Yes stops it and removes the time limit from
        // the screen.
        step("dyn_btn_no");
        assertEquals(V2RAY_CONNECTED, V2rayController.getConnectionState());
        step("fh_iv_connect");
        step("dyn_btn_yes");
        assertEquals(V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        assertEquals(R.drawable.btn_disconnected, button());
        assertTrue(texts(), !texts().contains("00:40:00"));
    }

    @Test
    public void withoutBoostAdsMoreTimeIsNotOffered() throws Exception {
        // Without a boost_speed_ads entry, no connection-time dialog comes up, so home is on top
        // right after connecting.
        StubServer.setPanel(panel("ad_services_details.ads", adsWithout("boost_speed_ads")));
        connect();
        assertTrue(texts(), texts().startsWith("screen:") && texts().contains("00:40:00"));
    }

    @Test
    public void serverFailingTheTestIsReplacedAndTheOtherConnects() throws Exception {
        // This saved server is expected to fail the app's server test, so the app shows a toast
        // and connects to another one.
        PreferencesUtils.saveServer(data().getJSONArray("free_servers").getJSONObject(3));
        connect();
        assertEquals("Finding Another Server...", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(), !texts().contains("Germany 2") && texts().contains("00:40:00"));
        assertEquals(V2RAY_CONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void stopWhileConnectingStopsAndLaterConnectingIsIgnored() throws Exception {
        // A null prepare result makes VpnService.prepare report that consent is already given, so
        // no consent activity is started.
        ShadowVpnService.setPrepareResult(null);
        launch(Intent.ACTION_MAIN);
        step("quick:fh_iv_connect");
        step("quick:fh_iv_connect");
        step("dyn_btn_yes");
        assertEquals(V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        // A late CONNECTING broadcast after the stop must not bring back the connecting look.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CONNECTION_INFO").setPackage("com.mirotia.app").putExtra("STATE", V2RAY_CONNECTING));
        settle();
        assertEquals(R.drawable.btn_disconnected, button());
    }

    //The first turn is the rewarded ad; the next, the interstitial, has none here
    @Test
    public void moreTimeAlternatesRewardedAndInterstitial() throws Exception {
        StubServer.setPanel(panel("ad_services_details.ads", adsWithout("main_after_connect")));
        connect();
        // The first request raises the limit to 03:00:00. After a disconnect and a new connect,
        // the second request is refused and the limit stays at 00:40:00.
        step("dct_btn_click");
        assertEquals("Your connection time increased.", ShadowToast.getTextOfLatestToast());
        assertEquals("03:00:00", text("fh_tv_timer_end"));
        step("fh_iv_connect");
        step("dyn_btn_yes");
        step("fh_iv_connect");
        step("dct_btn_click");
        assertEquals("Sorry, Can`t increase connection time", ShadowToast.getTextOfLatestToast());
        assertEquals("00:40:00", text("fh_tv_timer_end"));
    }

    private static void connect() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        launch(Intent.ACTION_MAIN);
        step("fh_iv_connect");
    }

    private static int button() throws Exception {
        return shadowOf(((ImageView) find("fh_iv_connect")).getDrawable()).getCreatedFromResId();
    }

    private static String text(String id) throws Exception {
        return ((TextView) find(id)).getText().toString();
    }

    private static JSONArray adsWithout(String place) throws Exception {
        JSONArray ads = data().getJSONObject("ad_services_details").getJSONArray("ads");
        // Walks backward so a removal does not shift the next entry to check. With places [x, y,
        // y] and place y, indices 2 and then 1 go, leaving [x]. data() parses the file anew each
        // time, so the default panel file stays unchanged.
        for (int i = ads.length() - 1; i >= 0; i--) {
            if (ads.getJSONObject(i).getString("ad_place").equals(place)) {
                ads.remove(i);
            }
        }
        return ads;
    }
}
