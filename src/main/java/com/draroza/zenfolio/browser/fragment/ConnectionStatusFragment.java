/*
 * Shows a connection problem layout whenever there is no connected active network. While the
 * fragment is resumed, a receiver registered for CONNECTIVITY_ACTION re-reads the active network
 * and shows or hides the layout. onResume also checks once right away, so changes made while
 * paused are picked up. onPause unregisters the receiver, so registration and unregistration must
 * stay paired across these two callbacks.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;

/**
 * Fragment allow visualisation of the current connection state
 */
public class ConnectionStatusFragment extends Fragment {
    @BindView(R.id.connection_problem_layout)
    View connectionProblemLayout;

    @BindView(R.id.connection_status_text_view)
    TextView connectionText;

    private final ConnectivityStatusReceiver mConnectivityStatusReceiver = new ConnectivityStatusReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_status, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views must be bound here, before onResume calls updateStatus, which reads
        // connectionProblemLayout.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mConnectivityStatusReceiver, intentFilter);
        // Reads the current state right after registering, because the receiver only reacts to
        // later changes.
        updateStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mConnectivityStatusReceiver);
    }

    private void updateStatus() {
        // Looks up the network from the activity each time instead of caching it, so the current
        // state is always read.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        updateStatus(activeNetwork);
    }

    /**
     * When the network is null or disconnected, the layout is VISIBLE; when it is connected, the
     * layout is GONE. connectionText is never changed here.
     */
    public void updateStatus(@Nullable NetworkInfo activeNetwork) {

        if (null == activeNetwork || (null != activeNetwork && !activeNetwork.isConnected())) {
            connectionProblemLayout.setVisibility(View.VISIBLE);
        } else {
            connectionProblemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes no arguments, so every instance is configured the same way.
     */
    public static Fragment createInstance() {
        return new ConnectionStatusFragment();
    }

    /**
     * Receiver for the connectivity change
     */
    public final class ConnectivityStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Other actions are ignored even though the filter only lets this one through.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                //get connectivity information
                updateStatus();
            }
        }
    }
}
