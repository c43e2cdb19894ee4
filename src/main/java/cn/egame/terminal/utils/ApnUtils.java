/*
 * Answers connectivity questions from the ConnectivityManager's active network, counting a network
 * only while it is connected. The Wi-Fi and mobile checks compare its type; the general check
 * accepts any connected network.
 */
package cn.egame.terminal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApnUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is present but not yet connected is treated the same as none.
		return (info != null && info.isConnected()) ? info : null;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNetWorkStatus(Context context) {
		return getActiveNetwork(context) != null;
	}
}
