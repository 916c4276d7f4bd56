package com.velvovex.hirecar.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvovex.hirecar.LeCarShareApplication;

public class NetworkInfoManager {

	/**
	 * Only WiFi and mobile networks are checked. Any other transport, or one the device lacks,
	 * counts as not connected.
	 */
	public static boolean isNetConnected() {
		boolean isNetConnected = false;
		ConnectivityManager connection = (ConnectivityManager) LeCarShareApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info1 = connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo info2 = connection.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((info1 != null && info1.isConnected()) || (info2 != null && info2.isConnected())) {
			isNetConnected = true;
		} else {
			isNetConnected = false;
		}
		return isNetConnected;
	}
}
