/*
 * Hooks run on the IntentService worker thread, one intent at a time. A registration answer is
 * checked in a fixed order: a registration id is stored and resets the backoff, an unregistered
 * flag clears the stored id to "", SERVICE_NOT_AVAILABLE may schedule a retry, and anything else
 * goes to onError. The retry comes back to this same service through AlarmManager as ACTION_RETRY,
 * which registers again with the constructor's sender ids.
 */
package mc.bluewave.cmap.tools.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Handles the push service's intents passed on by GCMBroadcastReceiver: a registration answer
 * (registration_id, unregistered or error) or a message, and calls the matching hook. A
 * SERVICE_NOT_AVAILABLE error is recoverable: when onRecoverableError returns true, registration
 * is tried again later, each time waiting twice as long.
 */
public abstract class GCMBaseIntentService extends IntentService {

	private static final String ACTION_RETRY = "mc.bluewave.cmap.tools.gcm.RETRY";
	private static final long DEFAULT_BACKOFF_MS = 3000;
	/**
	 * Static, so the wait keeps doubling across service instances until a registration id arrives;
	 * a new process starts again at 3 s.
	 */
	private static long sBackoff = DEFAULT_BACKOFF_MS;

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Returns true to try the registration again later.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			// error is null when the extra is absent, so an intent with none of the three extras
			// reaches onError with null.
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				sBackoff = DEFAULT_BACKOFF_MS;
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				// Read before it is cleared, so onUnregistered receives the id that was dropped.
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				if (onRecoverableError(context, error))
					scheduleRetry(context);
			} else
				onError(context, error);
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			// A deleted_messages notice calls no hook; an intent without message_type goes to
			// onMessage.
			if (!"deleted_messages".equals(intent.getStringExtra("message_type")))
				onMessage(context, intent);
		} else if (ACTION_RETRY.equals(action)) {
			GCMRegistrar.register(context, mSenderIds);
		}
	}

	private void scheduleRetry(Context context) {
		Intent retry = new Intent(context, getClass()).setAction(ACTION_RETRY);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + sBackoff,
				PendingIntent.getService(context, 0, retry, 0));
		// Doubled after scheduling, so successive retries wait 3 s, 6 s, 12 s and so on.
		sBackoff *= 2;
	}
}
