/*
 * Shows AppConfigs.FREE_SERVERS_LIST in a RecyclerView through the inner ServersAdapter, filtered
 * again on each change in the search box. A tap goes to onServerClick, which selects the server at
 * once when HomeFragment reports disconnected, and otherwise asks through ChangeServerDialog
 * first. selectServer then sets ServersUtils.SELECTED_SERVER, saves it with PreferencesUtils,
 * notifies the static ChangeServerListener and goes back. Because the listener is static, it can
 * be registered before this fragment exists, and every instance shares it.
 */
package com.mirotia.app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.app.R;
import com.mirotia.app.dialogs.ChangeServerDialog;
import com.mirotia.app.interfaces.ChangeFragmentListener;
import com.mirotia.app.network.HttpRequestWrapper;
import com.mirotia.app.utils.AppConfigs;
import com.mirotia.app.utils.DeviceUtils;
import com.mirotia.app.utils.PreferencesUtils;
import com.mirotia.app.utils.ServersUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the free servers; picking one saves it as the selected server and goes back home. While
 * connecting or connected, ChangeServerDialog asks first.
 */
public class ServersFragment extends Fragment {

    /**
     * This is set from outside through setChangeServerListener; while it is null, a selection
     * simply notifies no one.
     */
    private static ChangeServerListener changeServerListener;
    private ChangeFragmentListener changeFragmentListener;
    /**
     * The adapter lives as long as the fragment instance, and onCreateView rebuilds its list with
     * filter("") each time the view is created.
     */
    private final ServersAdapter serversAdapter = new ServersAdapter();

    public static void setChangeServerListener(ChangeServerListener listener) {
        changeServerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servers, container, false);
        changeFragmentListener = (ChangeFragmentListener) requireActivity();

        RecyclerView recyclerView = view.findViewById(R.id.server_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(serversAdapter);
        // The empty query keeps every server, since every title contains the empty string.
        serversAdapter.filter("");

        EditText search = view.findViewById(R.id.servers_et_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is filtered from the whole current text on each change, so deleting
                // characters widens it again.
                serversAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The search icon only hides the keyboard, since filtering already happened while typing.
        view.findViewById(R.id.servers_iv_search).setOnClickListener(v -> DeviceUtils.hideKeyboard(requireActivity()));
        view.findViewById(R.id.servers_iv_back).setOnClickListener(v -> changeFragmentListener.backFragment());
        return view;
    }

    private void onServerClick(JSONObject server) {
        // Any state other than VPN_DISCONNECTED needs confirmation, and the selection runs only if
        // the dialog calls back.
        if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_DISCONNECTED) {
            selectServer(server);
        } else {
            new ChangeServerDialog(requireActivity(), () -> selectServer(server));
        }
    }

    private void selectServer(JSONObject server) {
        // The choice is held in memory for the current run and also saved through
        // PreferencesUtils.
        ServersUtils.SELECTED_SERVER = server;
        PreferencesUtils.saveServer(server);
        if (changeServerListener != null) {
            changeServerListener.onServerChanged();
        }
        changeFragmentListener.backFragment();
    }

    private class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ServerHolder> {
        private final List<JSONObject> servers = new ArrayList<>();

        //Keeps the servers whose title contains the query, ignoring case
        void filter(String query) {
            servers.clear();
            for (int i = 0; i < AppConfigs.FREE_SERVERS_LIST.length(); i++) {
                JSONObject server = AppConfigs.FREE_SERVERS_LIST.optJSONObject(i);
                // Both sides are lowercased with Locale.ROOT and the query is trimmed; for
                // example, " GER " becomes "ger" and keeps a title such as "Germany".
                if (server.optString("vpn_server_en_title").toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT))) {
                    servers.add(server);
                }
            }
            // All rows are rebound, since the whole list may have changed.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ServerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ServerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ServerHolder holder, int position) {
            JSONObject server = servers.get(position);
            // Servers are matched by vpn_server_id, not by object identity, so a separate
            // JSONObject with the same id still marks the row as selected.
            boolean selected = ServersUtils.SELECTED_SERVER != null
                    && server.optString("vpn_server_id").equals(ServersUtils.SELECTED_SERVER.optString("vpn_server_id"));
            holder.name.setText(server.optString("vpn_server_en_title"));
            // The placeholder is set first because holders are recycled; otherwise a row could
            // show the previous row's flag until its own image loads.
            holder.flag.setImageResource(R.drawable.ic_logo_effected);
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), server.optString("vpn_server_flag"), holder.flag);
            holder.selected.setImageResource(selected ? R.drawable.ic_selected : R.drawable.ic_not_selected);
            holder.itemView.setBackgroundResource(selected ? R.drawable.bg_item_server_selected : R.drawable.bg_item_server);
            // The lambda captures this row's server object, not its position, so a tap reaches the
            // right server after filtering shifts rows.
            holder.itemView.setOnClickListener(v -> onServerClick(server));
        }

        @Override
        public int getItemCount() {
            return servers.size();
        }

        /**
         * The three views are found once per holder and reused on every bind.
         */
        class ServerHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final ImageView flag, selected;

            ServerHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.is_server_name);
                flag = itemView.findViewById(R.id.is_server_image);
                selected = itemView.findViewById(R.id.is_server_selected);
            }
        }
    }

    public interface ChangeServerListener {
        void onServerChanged();
    }
}
