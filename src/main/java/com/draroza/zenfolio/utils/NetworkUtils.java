/*
 * Reports whether the device's active network is connected or connecting. It answers false when
 * the connectivity service or an active network is unavailable.
 */
package com.draroza.zenfolio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	public static boolean isInternetConnected(final Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			return info != null ? info.isConnectedOrConnecting() : false;
		}
		return false;
	}
}
