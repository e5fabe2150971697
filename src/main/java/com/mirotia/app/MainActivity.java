/*
 * Hosts the app's fragments and drives startup. It loads app data, from saved data when the VPN is
 * already connected or the launch came from the disconnect button, and otherwise through
 * getAppData. It then creates the ad loaders and shows the home fragment. Fragments are stacked
 * with add-and-hide transactions on one back stack, and the name of the fragment marked as main
 * decides when back shows the exit dialog instead of popping.
 */
package com.mirotia.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirotia.app.ads.admob.AdmobInterstitialAds;
import com.mirotia.app.ads.admob.AdmobNativeAds;
import com.mirotia.app.api.ApiJobHandler;
import com.mirotia.app.dialogs.ExitDialog;
import com.mirotia.app.fragments.HomeFragment;
import com.mirotia.app.fragments.LogFragment;
import com.mirotia.app.interfaces.ChangeFragmentListener;
import com.mirotia.lib.v2ray.V2rayController;
import com.mirotia.lib.v2ray.utils.AppConfigs;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {

    /**
     * Holds the loaded "main_before_connect" interstitial, or null when its load failed; it is
     * static and public, so it can be read without this instance.
     */
    public static InterstitialAd MainBeforeConnectInterstitial;
    public static AdmobNativeAds homeNativeAd;
    private FragmentManager fragmentManager;
    /**
     * Back-stack name of the main fragment; backFragment stops popping once this entry is on top.
     */
    private String MainFragmentName = "";

    @Override
    public void changeFragment(Fragment fragmentForHide, Fragment replaceFragment, String fragmentName, boolean isMainFragment) {
        if (fragmentManager != null) {
            if (isMainFragment) MainFragmentName = fragmentName;
            if (fragmentForHide != null) {
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, replaceFragment, fragmentName).addToBackStack(fragmentName).hide(fragmentForHide).commit();
            } else {
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, replaceFragment, fragmentName).addToBackStack(fragmentName).commit();
            }
        }
    }

    @Override
    public void backFragment() {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Pops only when the top entry is not the main fragment. For example, with stack
                // [home, servers] and main "home", back pops servers, and a second back opens the
                // exit dialog.
                if (!Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), MainFragmentName)) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    new ExitDialog(this);
                }
            } else {
                // An empty back stack, for example before the home fragment has loaded, also leads
                // to the exit dialog.
                new ExitDialog(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the home fragment is on top and its left drawer is open, back closes the drawer
        // instead of navigating.
        if (fragmentManager.getBackStackEntryCount() > 0
                && Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), HomeFragment.FRAGMENT_NAME)
                && HomeFragment.drawer != null && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT)) {
            HomeFragment.drawer.closeDrawer(Gravity.LEFT);
        } else {
            backFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.initVariables();
    }

    private void initVariables() {
        this.fragmentManager = getSupportFragmentManager();

        ApiJobHandler.setConstructors(this);

        LogFragment.setLog("APP_OPEN", "---------");

        if (getIntent().getAction().equals("FROM_DISCONNECT_BTN")) {
            // Sets the connection state to connected before loading saved app data, taking the same
            // saved-data path used while already connected.
            HomeFragment.VPN_CONNECTION_STATE = HomeFragment.VPN_CONNECTED;
            ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
        } else {
            if (V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
                //when application started previously
                //and service is started
                ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
            } else {
                // Every branch passes onApiJobFinished as the callback, so ads and the home
                // fragment follow whichever load path runs.
                ApiJobHandler.getAppData(this, this, this::onApiJobFinished);
            }
        }
    }

    /**
     * Creates three ad loaders; only the after-splash interstitial's callbacks lead on to the home
     * fragment.
     */
    private void onApiJobFinished() {

        new AdmobInterstitialAds(this, this, "main_before_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, @Nullable InterstitialAd ad) {
                // A failed load sets the shared field back to null, so an ad from an earlier load
                // is not left in place.
                if (isLoaded) {
                    MainBeforeConnectInterstitial = ad;
                } else {
                    MainBeforeConnectInterstitial = null;
                }
            }

            @Override
            public void onInterstitialAdShowDone() {

            }
        });

        // The listener is empty; only the loader object itself is kept in homeNativeAd.
        homeNativeAd = new AdmobNativeAds(this, this, "home_native_ads", true, (isLoaded, ad) -> {

        });

        new AdmobInterstitialAds(this, this, "after_splash_ads", true, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd ad) {
                // A loaded ad is shown at once, and the home fragment then waits for
                // onInterstitialAdShowDone; a failed load goes straight to the home fragment.
                if (isLoaded) {
                    ad.show(MainActivity.this);
                } else {
                    loadHomeFragment();
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                loadHomeFragment();
            }
        });
    }


    private void loadHomeFragment() {
        new Handler().postDelayed(() -> {
            try {
                // On any exception the load is posted again after the same delay, until the
                // activity is destroyed.
                MainActivity.this.changeFragment(null, new HomeFragment(), HomeFragment.FRAGMENT_NAME, true);
            } catch (Exception e) {
                if (!isDestroyed()) loadHomeFragment();
            }
        }, com.mirotia.app.utils.AppConfigs.APPLICATION_LOAD_TIME);
    }
}
