/*
 * Reports whether the active network is connected, using ConnectivityManager. It returns false
 * when the service or the active network info is unavailable.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkHelper {
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean enabledAndConnected = false;
		if (ni != null) {
			enabledAndConnected = ni.isConnected();
		}
		return enabledAndConnected;
	}
}
