package mc.bluewave.cmap.tools.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mc.bluewave.cmap.receivers.GCMIntentService;

/**
 * The manifest's push receiver: hands the push service's registration and message intents to
 * GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, GCMIntentService.class));
	}
}
