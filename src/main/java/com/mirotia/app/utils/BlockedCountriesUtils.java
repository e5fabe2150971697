/*
 * Decides whether the user's country is on a remote block list and reports the answer through a
 * listener, showing a dialog that cannot be dismissed when it is. The constructor checks the
 * enable flag, fetches the country through NetworkUtils when AppConfigs.USER_COUNTRY is not yet
 * known, then runs the list check. A disabled feature, a failed lookup or a missing key each
 * report false instead of throwing.
 */
package com.mirotia.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.app.R;
import com.mirotia.app.api.ApiJobHandler;
import com.mirotia.app.fragments.LogFragment;
import com.mirotia.app.network.NetworkUtils;

import org.json.JSONObject;

public class BlockedCountriesUtils {

    public BlockedCountriesUtils(Activity activity, JSONObject REMOTE_CountriesConf, BlockedCountryQueryListener blockedCountryQueryListener) {

        try {
            // Only the exact string "true" enables the check; any other value reports not blocked.
            if (REMOTE_CountriesConf.getString("blocked_countries_enabled").equals("true")) {
                // A code shorter than two characters means the country is not known yet, so it is
                // fetched before the check. A country already known is checked at once.
                if (AppConfigs.USER_COUNTRY.length() < 2) {
                    LogFragment.setLog("GET_COUNTRY", "BL");
                    // The lookup completes through a callback, so the listener can fire after the
                    // constructor has returned.
                    NetworkUtils.setUserCountry(activity, isSetUserCountryQueryResultSuccess -> {
                        if (isSetUserCountryQueryResultSuccess) {
                            checkUserCountry(activity, REMOTE_CountriesConf, blockedCountryQueryListener);
                        } else {
                            blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
                        }
                    });
                } else {
                    checkUserCountry(activity, REMOTE_CountriesConf, blockedCountryQueryListener);
                }
            } else {
                blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
            }
        } catch (Exception e) {
            blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
        }
    }

    private void checkUserCountry(Activity activity, JSONObject REMOTE_CountriesConf, BlockedCountryQueryListener blockedCountryQueryListener) {
        try {
            boolean found = false;
            // Compares the country code with each list entry by exact, case-sensitive equality;
            // for example "US" does not match "us".
            for (int i = 0; i < REMOTE_CountriesConf.getJSONArray("blocked_countries_list").length(); i++) {
                if (REMOTE_CountriesConf.getJSONArray("blocked_countries_list").getString(i).equals(AppConfigs.USER_COUNTRY)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // If building or showing the dialog throws, the catch below reports false even
                // though the country matched.
                showBlockedCountryDialog(activity, REMOTE_CountriesConf);
            }
            blockedCountryQueryListener.OnBlockedCountryQueryResult(found);

        } catch (Exception e) {
            blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
        }
    }

    /**
     * Fills the custom dialog layout from four remote strings: title, details, button label and
     * the URL the button opens. Any missing key throws to the caller.
     */
    private void showBlockedCountryDialog(Activity activity, JSONObject REMOTE_CountriesConf) throws Exception {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View itemView = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
        dialogBuilder.setView(itemView);

        TextView title = itemView.findViewById(R.id.dc_title);
        TextView description = itemView.findViewById(R.id.dc_description);
        Button dialog_btn = itemView.findViewById(R.id.dc_btn_click);
        LinearLayout cancel = itemView.findViewById(R.id.dc_cancel);

        // With the cancel area hidden and the dialog made non-cancelable, the button is the only
        // control left on it.
        cancel.setVisibility(View.GONE);

        title.setText(REMOTE_CountriesConf.getString("blocked_countries_title"));
        description.setText(REMOTE_CountriesConf.getString("blocked_countries_details"));
        dialog_btn.setText(REMOTE_CountriesConf.getString("blocked_countries_button_title"));

        dialog_btn.setOnClickListener(view -> {
            try {
                // The event is logged before the URL is opened; if the URL key is missing or no
                // app can open it, a short toast is shown instead.
                ApiJobHandler.setEvent(activity, "BLOCKED_COUNTRY_DIALOG_CLICK", "user clicked os country Blocked dialog button");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(REMOTE_CountriesConf.getString("blocked_countries_button_event_url")));
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    public interface BlockedCountryQueryListener {

        void OnBlockedCountryQueryResult(boolean blocked);

    }

}
