/*
 * Home screen of a VPN client, built around one connect button that moves through three states
 * (disconnected, connecting, connected) kept in static fields and drawn by setFragmentState. A tap
 * may first show an interstitial ad. prepareConnection then checks the network and VPN permission,
 * and startConnection decodes the selected server's config and starts the tunnel with a list of
 * excluded packages. Tunnel status arrives as "CONNECTION_INFO" broadcasts. The first connected
 * report runs a one-time delay test that may switch servers, then after-connect ads, and only then
 * does the UI show connected. Disconnecting passes through an interstitial and a confirmation
 * dialog, and a left drawer offers sharing, links and navigation to other fragments.
 */
package com.mirotia.app.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mirotia.app.MainActivity;
import com.mirotia.app.R;
import com.mirotia.app.ads.AdsServicesWrapper;
import com.mirotia.app.ads.admob.AdmobInterstitialAds;
import com.mirotia.app.ads.admob.AdmobNativeAds;
import com.mirotia.app.ads.custom.CustomBanner;
import com.mirotia.app.dialogs.ConnectionTimeDialog;
import com.mirotia.app.dialogs.DisconnectDialog;
import com.mirotia.app.dialogs.GoogleReviewDialog;
import com.mirotia.app.dialogs.ProcessDialog;
import com.mirotia.app.dialogs.UpdateDialog;
import com.mirotia.app.interfaces.ChangeFragmentListener;
import com.mirotia.app.network.HttpRequestWrapper;
import com.mirotia.app.network.NetworkUtils;
import com.mirotia.app.utils.AppConfigs;
import com.mirotia.app.utils.BlockedAppsUtils;
import com.mirotia.app.utils.CryptoUtils;
import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.app.utils.ServersUtils;
import com.mirotia.lib.v2ray.V2rayController;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends Fragment {
    public static final String FRAGMENT_NAME = "HomeFragment";
    /**
     * Static, so it is shared by every instance and outlives view recreation. setFragmentState
     * writes it on the calling thread before posting any view changes, so click handlers read the
     * newest state even while the UI update is still queued.
     */
    public static int VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
    /**
     * Last state the UI actually entered. setFragmentState compares against it so one-time work
     * runs only on a real transition: resetting the test and ad flags on disconnect, and showing
     * the time-limit dialog on connect. The forward reference to VPN_DISCONNECTED is fine because
     * it is a compile-time constant, inlined as 100.
     */
    public static int LAST_VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
    /**
     * Arbitrary distinct codes, compared only with == and switch.
     */
    public static final int VPN_DISCONNECTED = 100;
    public static final int VPN_CONNECTED = 101;
    public static final int VPN_CONNECTING = 102;
    private View HomeFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Static, and reassigned each time a view is created, so it always points to the newest
     * fragment view's drawer.
     */
    public static DrawerLayout drawer;
    private ImageView ivConnection, ivDCArrow, ivCDArrow, ivConnectionRing, ivServerFlag;
    private RotateAnimation rotateAnimation;
    private TextView tvServerName, tvTimerNormal, tvTimerLimit, tvDownload, tvUpload;
    private RelativeLayout rlConnection;
    /**
     * Reused buffer filled by getLocationOnScreen; index 1 holds the container's on-screen y used
     * for the button animation.
     */
    private int[] location = new int[2];
    private BroadcastReceiver mainBroadcastReceiver;
    private ProcessDialog processDialog;
    /**
     * When non-null, the first transition to connected also opens ConnectionTimeDialog.
     */
    private JSONObject rewardedInterstitialAdsToken;
    /**
     * Set when the user cancels during connecting. While it is true, connected broadcasts stop the
     * tunnel instead of testing it, and connecting broadcasts are ignored so the UI does not flip
     * back. Each new connect attempt clears it.
     */
    private boolean isStopConnectionRequested = false;
    /**
     * Keeps the shared interstitial's callback from being attached more than once by this fragment
     * instance.
     */
    private boolean isBeforeConnectAdsInitialized = false;
    /**
     * Native ad object captured after connecting, so stopConnection and onDestroy can release it.
     */
    private AdmobNativeAds disconnectNativeAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run after inflation, since every lookup in initVariables reads HomeFragmentView.
        initVariables();
        return HomeFragmentView;
    }

    private void initVariables() {
        // Throws ClassCastException if the host activity does not implement
        // ChangeFragmentListener.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();

        drawer = HomeFragmentView.findViewById(R.id.drawer_layout);
        // No toolbar is passed; the toggle is only added as a drawer listener, and the drawer is
        // opened by the button in initLeftNavigationMenuViews.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(requireActivity(), drawer, null, R.string.left_navigation_drawer_open, R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        initLeftNavigationMenuViews();
        rewardedInterstitialAdsToken = AdsServicesWrapper.getToken("boost_speed_ads", false);

        ivConnection = HomeFragmentView.findViewById(R.id.fh_iv_connect);
        ivDCArrow = HomeFragmentView.findViewById(R.id.fh_iv_dc_arrow);
        ivCDArrow = HomeFragmentView.findViewById(R.id.fh_iv_cd_arrow);
        ivConnectionRing = HomeFragmentView.findViewById(R.id.fh_iv_connection_ring);
        tvServerName = HomeFragmentView.findViewById(R.id.fh_tv_server_name);
        tvTimerNormal = HomeFragmentView.findViewById(R.id.fh_tv_timer_normal);
        tvTimerLimit = HomeFragmentView.findViewById(R.id.fh_tv_timer_end);
        tvDownload = HomeFragmentView.findViewById(R.id.fh_tv_download);
        tvUpload = HomeFragmentView.findViewById(R.id.fh_tv_upload);
        ivServerFlag = HomeFragmentView.findViewById(R.id.fh_iv_server_flag);
        rlConnection = HomeFragmentView.findViewById(R.id.fh_rl_connection);
        // Spins the ring about its own centre (pivot 0.5, 0.5 relative to self), one turn per 1.3
        // s, repeating without end at constant speed.
        rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Syncs the UI with the tunnel at view creation, since broadcasts sent while no view
        // existed were not seen. In the connected case both flags are set so later broadcasts go
        // straight to loadAfterConnectAds, which re-asserts connected without a new test or ads.
        // LAST_VPN_CONNECTION_STATE is set first, so setFragmentState skips its first-connect
        // branch, and the limit label is restored from the preference instead.
        switch (V2rayController.getConnectionState().toString()) {
            case "V2RAY_CONNECTED":
                isAfterConnectAdsLoaded = true;
                isConnectionTestFinished = true;
                LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                setFragmentState(VPN_CONNECTED, "Connection Secure");
                // Any stored value other than the string "false" selects the super time limit.
                if (PreferencesUtils.getStringSinglePrefs("IS_CONNECTION_ON_SUPER", "false").equals("false")) {
                    tvTimerLimit.setText(ServersUtils.NORMAL_CONNECTION_TIME_LIMIT);
                } else {
                    tvTimerLimit.setText(ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                }
                break;
            case "V2RAY_DISCONNECTED":
                setFragmentState(VPN_DISCONNECTED, "Not Connected");
                break;
            case "V2RAY_CONNECTING":
                setFragmentState(VPN_CONNECTING, "Connecting...");
                break;
        }

        // Behaviour depends on the current state: connected leads to the disconnect flow,
        // connecting offers a cancel, and anything else starts a connection.
        ivConnection.setOnClickListener(view -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            }
            else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {
                // Setting the flag before stopConnection makes any connected broadcast that still
                // arrives stop the tunnel instead of testing it.
                new DisconnectDialog(requireActivity(), () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                });
            } else {
                // The before-connect interstitial is held statically by MainActivity; when it is
                // null the connection starts at once.
                if (MainActivity.MainBeforeConnectInterstitial != null) {
                    if (!isBeforeConnectAdsInitialized) {
                        MainActivity.MainBeforeConnectInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Both ad outcomes, dismissed or failed to show, continue into
                                // prepareConnection on the UI thread, because it changes views.
                                requireActivity().runOnUiThread(() -> {
                                    isStopConnectionRequested = false;
                                    prepareConnection();
                                });
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                requireActivity().runOnUiThread(() -> {
                                    isStopConnectionRequested = false;
                                    prepareConnection();
                                });
                            }
                        });
                        isBeforeConnectAdsInitialized = true;
                    }
                    // Nothing after show connects; the connection continues from the callbacks
                    // attached above.
                    MainActivity.MainBeforeConnectInterstitial.show(requireActivity());
                } else {
                    isStopConnectionRequested = false;
                    prepareConnection();
                }
            }
        });

        // While connected, an interstitial is tried before the server list opens; in every outcome
        // the list is opened, either directly when no ad loads or after the ad is done.
        HomeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener(view -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                processDialog.show();
                new AdmobInterstitialAds(requireContext(), requireActivity(), "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean adsLoaded, InterstitialAd interstitialAd) {
                        processDialog.dismiss();
                        if (adsLoaded)
                            interstitialAd.show(requireActivity());
                        else
                            changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                    }

                    @Override
                    public void onInterstitialAdShowDone() {
                        processDialog.dismiss();
                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                    }
                });

            } else {
                changeFragmentListener.changeFragment(this, new ServersFragment(), "ServersFragment", false);
            }
        });
        updateServerInfo();
        // After a server change, the labels are refreshed. A connected or connecting tunnel is
        // stopped, and the UI is forced to disconnected 200 ms later.
        ServersFragment.setChangeServerListener(() -> {
            updateServerInfo();
            if (!(VPN_CONNECTION_STATE == VPN_DISCONNECTED)) {
                stopConnection();
                try {
                    // A Handler built with no Looper binds to the current thread's Looper and
                    // throws if there is none; the catch ignores that case.
                    new Handler().postDelayed(() -> setFragmentState(VPN_DISCONNECTED, "Not Connected"), 200);
                } catch (Exception ignored) {
                }
            }
        });
        // Created here, after the click listeners that use it, which is fine because those
        // listeners only run on a later tap.
        processDialog = new ProcessDialog(requireActivity());
        // Shows the home native ad only if MainActivity has already loaded it.
        if (MainActivity.homeNativeAd.isLoadSuccess) {
            MainActivity.homeNativeAd.populateUnifiedNativeAdView(MainActivity.homeNativeAd.nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }
        new CustomBanner(requireActivity(), HomeFragmentView.findViewById(R.id.fh_custom_banner_ads));
        new GoogleReviewDialog(requireContext(), requireActivity());

        // A recreated view replaces the receiver of the earlier one.
        if (mainBroadcastReceiver != null) {
            requireActivity().unregisterReceiver(mainBroadcastReceiver);
        }
        // Reads the STATE extra on every broadcast and the DURATION and speed extras on connected
        // ones. A missing extra throws NullPointerException, which the catch swallows, so that
        // broadcast is ignored.
        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    switch (intent.getExtras().getSerializable("STATE").toString()) {
                        case "V2RAY_DISCONNECTED":
                            setFragmentState(VPN_DISCONNECTED, "Not Connected");
                            break;
                        case "V2RAY_CONNECTED":
                            // Each connected broadcast starts a new thread for testConnection; its
                            // isConnectionUnderTest and isConnectionTestFinished guards keep the
                            // delay test to a single run per connection.
                            if (isStopConnectionRequested)
                                stopConnection();
                            else
                                new Thread(() -> testConnection()).start();
                            tvTimerNormal.setText(intent.getExtras().getSerializable("DURATION").toString());
                            tvUpload.setText(intent.getExtras().getSerializable("UPLOAD_SPEED").toString());
                            tvDownload.setText(intent.getExtras().getSerializable("DOWNLOAD_SPEED").toString());
                            break;
                        case "V2RAY_CONNECTING":
                            // Returning here keeps a cancelled attempt from redrawing the
                            // connecting state.
                            if (isStopConnectionRequested) {
                                return;
                            }
                            setFragmentState(VPN_CONNECTING, "Connecting...");
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app. The
        // receiver is registered on the activity, so onDestroy and any later view recreation must
        // unregister it.
        ContextCompat.registerReceiver(requireActivity(), mainBroadcastReceiver, new IntentFilter("CONNECTION_INFO"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initLeftNavigationMenuViews() {
        HomeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener(view -> {
            // The drawer button toggles the left drawer.
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener(view -> {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            }
        });
        // Each of the three share buttons closes the drawer and sends the same plain-text
        // ACTION_SEND intent with the app name and UpdateDialog.UPDATE_LINK; any failure is shown
        // as a toast.
        HomeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener(view -> {
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.fh_ib_share).setOnClickListener(view -> {
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.fh_btn_share).setOnClickListener(view -> {
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_rate_us)
                .setOnClickListener(view -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.proxmaster.gemvp.org")));
                    } catch (Exception e) {
                        NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
                    }
                });
        HomeFragmentView.findViewById(R.id.cnl_ll_privacy_policies)
                .setOnClickListener(view -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // getString throws JSONException when APP_DATA has no privacy_policies_url
                        // key, and that case ends in the toast.
                        intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("privacy_policies_url")));
                        startActivity(intent);
                    } catch (Exception e) {
                        NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
                    }
                });
        // These items swap this fragment for another through the host activity's
        // ChangeFragmentListener.
        HomeFragmentView.findViewById(R.id.cnl_ll_about_us)
                .setOnClickListener(view -> changeFragmentListener.changeFragment(this, new AboutUsFragment(), "AboutUsFragment", false));
        HomeFragmentView.findViewById(R.id.cnl_ll_setting)
                .setOnClickListener(view -> changeFragmentListener.changeFragment(HomeFragment.this, new SettingsFragment(), "SettingsFragment", false));
        HomeFragmentView.findViewById(R.id.cnl_ll_contact_us)
                .setOnClickListener(view -> changeFragmentListener.changeFragment(this, new ContactUsFragment(), "ContactUsFragment", false));
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED. Receives the result of the system VPN consent screen; in both
     * outcomes the UI returns to disconnected, and the user must tap again to connect.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(requireContext(), "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "Tap To Connect");
        } else {
            Toast.makeText(requireContext(), "Permission not granted.", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_DISCONNECTED, "Permission Error");
        }
    });

    /**
     * Shows connecting, stops any running tunnel, then checks the network. VpnService.prepare
     * returns null when permission is already granted, which leads straight to startConnection;
     * otherwise it returns the consent intent, launched through activityResultLauncher.
     */
    private void prepareConnection() {
        setFragmentState(VPN_CONNECTING, "Checking Network...");
        stopConnection();
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            Intent intent = VpnService.prepare(requireContext());
            if (intent != null) {
                activityResultLauncher.launch(intent);
            } else {
                startConnection();
            }
        } else {
            Toast.makeText(requireContext(), "no internet access", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "No Internet");
        }
    }

    /**
     * Any exception in reading or decoding the server config or starting the tunnel lands in the
     * outer catch, which shows a toast and returns the UI to disconnected.
     */
    private void startConnection() {
        try {
            SharedPreferences sp_filterValues = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            ArrayList<String> blockedPackageNames = new ArrayList<>();
            try {
                Map<String, ?> keys = sp_filterValues.getAll();
                // Entries are expected under consecutive string keys "0", "1", …; with three
                // entries the loop reads keys "0", "1" and "2". A failure while building the list
                // is only logged, and connecting continues with what was gathered.
                for (int i = 0; i < keys.size(); i++) {
                    blockedPackageNames.add(String.valueOf(keys.get(String.valueOf(i))));
                }
                blockedPackageNames.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                Log.e("Blocked_Apps_Exception", e.toString());
            }
            ///////////////////////////////// decode connection config ////////////////////////////////
            String decodedV2rayConfig = CryptoUtils.Base64Decode(ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));
            // Passes the application context, so the start call does not hold a reference to the
            // activity.
            V2rayController.StartV2ray(requireContext().getApplicationContext(), ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), decodedV2rayConfig, blockedPackageNames);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_DISCONNECTED, "Not Connected");
        }
    }

    /**
     * Stops the tunnel and, when ads refresh after each connect, destroys the home and disconnect
     * native ads so new ones can be loaded next time. prepareConnection also calls this before
     * each start.
     */
    private void stopConnection() {
        V2rayController.StopV2ray(requireContext().getApplicationContext());
        if (AdsServicesWrapper.SHOULD_REFRESH_ADS_AFTER_CONNECT) {
            if (MainActivity.homeNativeAd != null) {
                MainActivity.homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }

            if (disconnectNativeAd != null) {
                disconnectNativeAd.destroy();
                if (DisconnectDialog.disconnectNativeAds != null) {
                    DisconnectDialog.disconnectNativeAds.destroy();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The selection may have changed in ServersFragment while this fragment was paused.
        updateServerInfo();
        super.onResume();
    }

    /**
     * Guards for testConnection: one marks a delay check in flight, the other marks it done for
     * this connection. A transition to disconnected resets the second.
     */
    private boolean isConnectionUnderTest = false;
    private boolean isConnectionTestFinished = false;

    // measures the connected server's delay once and switches to another server on timeout
    private void testConnection() {
        try {
            // With auto-select off, no test is run and the after-connect ads start on the UI
            // thread.
            if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {
                // Later connected broadcasts arriving while a delay check is pending are dropped
                // here.
                if (isConnectionUnderTest) {
                    return;
                }
                // Once tested, later broadcasts go to loadAfterConnectAds, which just re-asserts
                // connected after the ads have run.
                if (isConnectionTestFinished){
                    loadAfterConnectAds();
                    return;
                }

                isConnectionUnderTest = true;
                setFragmentState(VPN_CONNECTING, "Testing Connection...");
                // A result containing "-1", for example "-1ms", counts as failure: the tunnel is
                // stopped and another server is tried. Any other value, or null, counts as success
                // and leads to the after-connect ads.
                V2rayController.getConnectedV2rayServerDelay(requireContext(), delay -> {
                    if (!isStopConnectionRequested) {
                        if (delay != null) {
                            if (delay.contains("-1")) {
                                stopConnection();
                                changeServerAndReconnect();
                            } else {
                                loadAfterConnectAds();
                            }
                        } else {
                            loadAfterConnectAds();
                        }
                    } else {
                        // If the user cancelled meanwhile, the test is marked finished without ads
                        // or a server switch.
                        isConnectionUnderTest = false;
                        isConnectionTestFinished = true;
                        return;
                    }
                    isConnectionUnderTest = false;
                    isConnectionTestFinished = true;
                });
            } else {
                requireActivity().runOnUiThread(this::loadAfterConnectAds);
            }
        } catch (Exception e) {
            // Failures are reported and the tunnel stopped on the UI thread, since this method
            // runs on a background thread.
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "Could`nt check connection!", Toast.LENGTH_SHORT).show();
                stopConnection();
            });
        }
    }

    /**
     * Picks another server through ServersUtils.ChangeSelectedServer, refreshes the labels at once
     * and again after 200 ms, then calls prepareConnection after 1.2 s. Errors stop the tunnel and
     * show a toast.
     */
    private void changeServerAndReconnect() {
        try {
            Toast.makeText(requireContext(), "Finding Another Server...", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_CONNECTING, "Changing Server..");
            ServersUtils.ChangeSelectedServer();
            updateServerInfo();
            new Handler().postDelayed(this::updateServerInfo, 200);
            new Handler().postDelayed(this::prepareConnection, 1200);
        } catch (Exception e) {
            stopConnection();
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The placeholder logo is set before the new flag loads, so the previous server's flag does
     * not stay visible. JSON or loading errors are ignored, leaving whatever was last drawn.
     */
    private void updateServerInfo() {
        try {
            tvServerName.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            ivServerFlag.setImageResource(R.drawable.ic_logo_effected);
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), ivServerFlag);
        } catch (Exception ignored) {
        }
    }

    /**
     * The static state changes immediately. View updates are posted to the UI thread, and if the
     * fragment is detached, requireActivity throws and only the view work is skipped.
     */
    private void setFragmentState(int state_flag, String statement) {
        VPN_CONNECTION_STATE = state_flag;
        try {
            requireActivity().runOnUiThread(() -> {
                switch (state_flag) {
                    case VPN_DISCONNECTED:
                        // Entering disconnected from another state clears the test and ad flags,
                        // so the next connection is tested and shows after-connect ads again.
                        if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                            isAfterConnectAdsLoaded = false;
                            isConnectionTestFinished = false;
                        }
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                            ivConnectionRing.clearAnimation();
                        }
                        ivConnection.setImageResource(R.drawable.btn_disconnected);
                        ivDCArrow.setVisibility(View.VISIBLE);
                        ivConnectionRing.setVisibility(View.INVISIBLE);
                        ivCDArrow.setVisibility(View.INVISIBLE);
                        rlConnection.getLocationOnScreen(location);
                        // Slides the button back to its resting position over 1.1 s.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(ivConnection, "translationY", 0);

                        animator.setDuration(1100);
                        animator.start();

                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.INVISIBLE);
                        HomeFragmentView.findViewById(R.id.fh_btn_share).setVisibility(View.INVISIBLE);
                        break;
                    case VPN_CONNECTING:
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                        }
                        ivConnection.setImageResource(R.drawable.btn_connecting);
                        ivDCArrow.setVisibility(View.INVISIBLE);
                        ivConnectionRing.setVisibility(View.VISIBLE);
                        ivCDArrow.setVisibility(View.INVISIBLE);
                        ivConnectionRing.startAnimation(rotateAnimation);
                        rlConnection.getLocationOnScreen(location);
                        // Moves the button up by the container's on-screen y; with the container
                        // at y = 600, translationY becomes -600. location is read right after
                        // getLocationOnScreen fills it.
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivConnection, "translationY", -location[1]);

                        animator2.setDuration(1100);
                        animator2.start();

                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.INVISIBLE);
                        HomeFragmentView.findViewById(R.id.fh_btn_share).setVisibility(View.INVISIBLE);
                        break;
                    case VPN_CONNECTED:
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                            ivConnectionRing.clearAnimation();
                        }
                        ivConnection.setImageResource(R.drawable.btn_connected);
                        ivDCArrow.setVisibility(View.INVISIBLE);
                        ivConnectionRing.setVisibility(View.INVISIBLE);
                        ivCDArrow.setVisibility(View.VISIBLE);
                        rlConnection.getLocationOnScreen(location);
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(ivConnection, "translationY", -location[1]);

                        animator3.setDuration(1100);
                        animator3.start();

                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.VISIBLE);
                        HomeFragmentView.findViewById(R.id.fh_btn_share).setVisibility(View.VISIBLE);

                        // Only on the first entry into connected: the limit label resets to the
                        // normal value, and, when a token exists, ConnectionTimeDialog is shown.
                        // Its callback switches the label to the super limit.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                            tvTimerLimit.setText(ServersUtils.NORMAL_CONNECTION_TIME_LIMIT);
                            try {
                                if (rewardedInterstitialAdsToken != null) {
                                    new ConnectionTimeDialog(requireActivity(), () -> requireActivity().runOnUiThread(() -> tvTimerLimit.setText(ServersUtils.SUPER_CONNECTION_TIME_LIMIT)));
                                }
                            } catch (Exception e) {
                                Log.e("ConnectionTimeDialog", e.toString());
                            }
                        }
                        break;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts a view's on-screen x and y into a Point.
     */
    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * isAfterConnectAdsOnRun blocks a second ad flow while one is in progress;
     * isAfterConnectAdsLoaded means the ads for this connection are done.
     */
    private boolean isAfterConnectAdsOnRun = false;
    private boolean isAfterConnectAdsLoaded = false;

    /**
     * The UI stays in its connecting state until the interstitial is dismissed or fails to load;
     * only then is connected drawn. Later calls just redraw connected.
     */
    private void loadAfterConnectAds() {
        if (isAfterConnectAdsLoaded) {
            setFragmentState(VPN_CONNECTED, "Connection Secure");
        } else if (!isAfterConnectAdsOnRun) {
            Log.e("loadAfterConnectAds", "step 1");
            isAfterConnectAdsOnRun = true;
            if (AdsServicesWrapper.SHOULD_REFRESH_ADS_AFTER_CONNECT) {
                // When ads refresh after connecting, a new native ad replaces
                // MainActivity.homeNativeAd and fills the home holder once it loads.
                MainActivity.homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (adsLoaded, nativeAd) -> {
                    if (adsLoaded)
                        MainActivity.homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
                });
            }
            // Whatever homeNativeAd object is current at this point is kept for later destruction.
            // The disconnect dialog gets its native ad only if that object already reports a
            // successful load.
            disconnectNativeAd = MainActivity.homeNativeAd;
            if (MainActivity.homeNativeAd.isLoadSuccess) {
                DisconnectDialog.disconnectNativeAds = MainActivity.homeNativeAd.nativeAd;
            }
            new AdmobInterstitialAds(requireContext(), requireActivity(), "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean adsLoaded, InterstitialAd interstitialAd) {
                    if (adsLoaded)
                        interstitialAd.show(requireActivity());
                    else {
                        isAfterConnectAdsOnRun = false;
                        isAfterConnectAdsLoaded = true;
                        setFragmentState(VPN_CONNECTED, "Connection Secure");
                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    isAfterConnectAdsOnRun = false;
                    isAfterConnectAdsLoaded = true;
                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                }
            });
        }
    }

    /**
     * Shows progress, optionally refreshes the home native ad, then tries an interstitial. After
     * it loads and finishes, or fails to load, a DisconnectDialog appears whose confirm action
     * runs stopConnection. The disconnected UI then follows from the tunnel's broadcast.
     */
    private void loadBeforeDisconnectAds() {
        processDialog.show();
        if (AdsServicesWrapper.SHOULD_REFRESH_ADS_AFTER_CONNECT) {
            MainActivity.homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (adsLoaded, nativeAd) -> {
                if (adsLoaded)
                    MainActivity.homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            });
        }
        new AdmobInterstitialAds(requireContext(), requireActivity(), "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean adsLoaded, InterstitialAd interstitialAd) {
                processDialog.dismiss();
                if (adsLoaded)
                    interstitialAd.show(requireActivity());
                else {
                    new DisconnectDialog(requireActivity(), () -> stopConnection());
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                processDialog.dismiss();
                new DisconnectDialog(requireActivity(), () -> stopConnection());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered on the activity in initVariables, then destroys the
        // native ads still held. HomeFragmentView is still referenced, so its ad holder can be
        // looked up here.
        requireActivity().unregisterReceiver(mainBroadcastReceiver);
        if (MainActivity.homeNativeAd != null) {
            MainActivity.homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null) {
                DisconnectDialog.disconnectNativeAds.destroy();
            }
        }
        super.onDestroy();
    }
}
