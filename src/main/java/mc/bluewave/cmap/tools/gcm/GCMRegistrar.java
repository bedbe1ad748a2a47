package mc.bluewave.cmap.tools.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Registers the app with the device's push service (Google Services Framework) and keeps the
 * registration id and the "registered on server" flag in the app's preferences. The service's
 * answer comes back to GCMBaseIntentService through the manifest's GCMBroadcastReceiver.
 */
public final class GCMRegistrar {

	static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String INTENT_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String INTENT_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PROPERTY_REG_ID = "gcm_registration_id";
	private static final String PROPERTY_ON_SERVER = "gcm_registered_on_server";

	private GCMRegistrar() {
	}

	/**
	 * @throws UnsupportedOperationException if the device has no push service.
	 */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * @throws IllegalStateException if the manifest lacks the C2D_MESSAGE permission or a receiver
	 *             for the push service's intents.
	 */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + packageName + ".permission.C2D_MESSAGE");
		}
		for (String action : new String[] { INTENT_REGISTRATION, INTENT_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(packageName);
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty())
				throw new IllegalStateException("No receiver for action " + action);
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_REGISTER).setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(INTENT_UNREGISTER).setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(intent);
	}

	/**
	 * The stored registration id, "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPrefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
