/*
 * Reports connectivity through static checks that each ask the system ConnectivityManager for its
 * active NetworkInfo; the Wi-Fi check adds a type test on that same connected network.
 */
package com.draroza.zenfolio.browser.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the active network only: no active network means not connected.
 */
public class NetworkStatusProvider {

    public static boolean isConnectedToInternet(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isConnectedToInternetViaWIFI(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so both checks
        // then return false.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
