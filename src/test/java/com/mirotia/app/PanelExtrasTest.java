/*
 * Checks the home screen extras that the served panel controls: a native ad in its holder, a
 * custom banner whose image comes from the stub server's files and whose tap opens its link, both
 * hidden when the panel turns them off, and a rating dialog from the second launch onward.
 */
package com.mirotia.app;

import static com.mirotia.app.DeviceLauncher.find;
import static com.mirotia.app.DeviceLauncher.launch;
import static com.mirotia.app.DeviceLauncher.step;
import static com.mirotia.app.DeviceLauncher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

public class PanelExtrasTest extends AppTestBase {

    @Test
    public void homeShowsNativeAdAndBannerOpeningItsLink() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        assertEquals(1, ((ViewGroup) find("fh_native_ads_holder")).getChildCount());
        ImageView banner = (ImageView) find("fh_custom_banner_ads");
        // Comparing the top-left pixel of the shown bitmap with the same pixel of the served file
        // shows that the banner bitmap was decoded from the stub server's banner.png.
        int pixel = BitmapFactory.decodeStream(new FileInputStream("stubs/server/files/banner.png")).getPixel(0, 0);
        assertEquals(pixel, ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0));
        step("fh_custom_banner_ads");
        assertEquals("https://example.org/offer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void panelWithoutNativeAdAndWithBannerOffShowsNeither() throws Exception {
        // setPanel only stores a path in a system property that StubServer reads on each app_data
        // request, so it must run before launch to change what the home screen gets.
        StubServer.setPanel(panel("custom_banner_details.custom_banner_enabled", "false", "ad_services_details.ads", new JSONArray()));
        MainActivity activity = launch(Intent.ACTION_MAIN);
        assertEquals(0, ((ViewGroup) find("fh_native_ads_holder")).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fh_custom_banner_ads).getVisibility());
    }

    @Test
    public void reviewIsAskedOnceFromTheSecondLaunch() throws Exception {
        launch(Intent.ACTION_MAIN);
        // texts() lists any shown dialogs before the activity, so a leading screen: line means the
        // first launch shows no dialog.
        assertTrue(texts(), texts().startsWith("screen:"));
        step("relaunch");
        assertTrue(texts(), texts().startsWith("dialog: Do you like the app? Please rate us"));
        step("dyn_btn_yes");
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // After the yes answer, the third launch again starts with the screen line, so the
        // question is asked only once.
        step("relaunch");
        assertTrue(texts(), texts().startsWith("screen:"));
    }
}
