/*
 * Acts on connectivity broadcasts only while UtilityClass.isFg reports the app in the foreground,
 * passing the current state on to UtilityClass.OnInternetActivated or OnInternetDisactivated.
 */
package mc.bluewave.cmap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import mc.bluewave.cmap.tools.UtilityClass;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context cxt, Intent intent) {
		if (UtilityClass.isFg(cxt)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// A null active network means no network at all; both that case and a present but
			// unconnected network take the disconnected path.
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				UtilityClass.Log("[Connectivity]", "CONNECTED", Log.VERBOSE);
				UtilityClass.OnInternetActivated(cxt);
			} else {
				UtilityClass.Log("[Connectivity]", "NOT CONNECTED !", Log.VERBOSE);
				UtilityClass.OnInternetDisactivated(cxt);
			}
		}
	}
}
