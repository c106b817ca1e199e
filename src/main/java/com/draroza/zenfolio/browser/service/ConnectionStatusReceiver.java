/*
 * Turns connectivity-change broadcasts into a NetworkStatusEvent on the default EventBus, carrying
 * whether the active network is connected; broadcasts with any other action are ignored.
 */
package com.draroza.zenfolio.browser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draroza.zenfolio.browser.event.NetworkStatusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * BroadcastReceiver for network connectivity status.
 *
 */
public class ConnectionStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // With the constant on the left, a null action is just unequal instead of throwing.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            handleStatus(context);
        }
    }

    private void handleStatus(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when no network is active, which postStatus reports as disconnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        postStatus(activeNetwork);
    }

    private void postStatus(NetworkInfo activeNetwork) {

        // Both a missing network and one present but not connected give false.
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected();

        EventBus.getDefault().post(new NetworkStatusEvent(isConnected));
    }

}
