/*
 * Static connectivity checks that query ConnectivityManager through the given Context.
 */
package com.obrilia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {


	public static boolean isNetworkAvailable(Context context) {

		// A null context counts as no network instead of failing.
		if (context == null) {
			return false;
		}
		ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports itself both available and connected.
		if ((con.getActiveNetworkInfo() != null) && (con.getActiveNetworkInfo().isAvailable()) && (con.getActiveNetworkInfo().isConnected())) {
			return true;
		}
		return false;
	}


	/**
	 * Reports only the Wi-Fi network's connected state, whether or not it is the active network.
	 */
	public static boolean isWifiConnected(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi.isConnected();

	}
}
