/*
 * Static helpers for GCM registration and the push notification. registerForGCM and
 * unregisterFromGCM both go through performgcm, which also stores the caller's context in
 * CMAP_Application.Notification_Context for later error display. CheckRegistionForGCM and
 * registergcm decide whether to register, reuse the cached id, or turn push off for public users;
 * getNotificationIntent and clearNotificationsBar serve GCMIntentService's notification.
 */
package mc.bluewave.cmap.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.gcm.GCMRegistrar;

public class GcmUtilityClass {
	public static final String Tag = "[GCM RECEIVER]";
	public static final int NOTIFICATION_ID = 1;
	
	private static void performgcm(Context cxt,boolean register) {
		// GcmErrorMessage later casts this stored context to Activity.
		CMAP_Application.Notification_Context = cxt;
		UtilityClass.Log(Tag, cxt.getClass().getName(), Log.DEBUG);
		if (register) {
			// With an empty project id, registration is skipped without any message.
			if(!UtilityClass.IsNullOrEmpty(CMAP_Application.Project_ID))
				GCMRegistrar.register(cxt, CMAP_Application.Project_ID);
		}
		else {
			GCMRegistrar.unregister(cxt);
		}
	}
	
	public static void registerForGCM(Context cxt) {
		performgcm(cxt,true);
	}
	
	public static void unregisterFromGCM(Context cxt) {
		performgcm(cxt,false);
	}
	
	public static void CheckRegistionForGCM(Context cxt) {
		try{
			GCMRegistrar.checkDevice(cxt);
			GCMRegistrar.checkManifest(cxt);
			// Any exception from the device or manifest checks onward is swallowed, leaving the
			// push state unchanged.
			if (!GCMRegistrar.isRegisteredOnServer(cxt)) {
				// Automatically registers application on startup.
				if (RemoteUtilityClass.isInternetOn(cxt)) {
					GcmUtilityClass.registerForGCM(cxt);
				}
				else{
					UtilityClass._ShowErrorToast(cxt);
				}
			} 
			else {
				// get registration Id from cache (Tmp)
				CMAP_Application.REGISTRATION_ID = GCMRegistrar.getRegistrationId(cxt);
                // A registered flag with no cached id forces a fresh registration; unlike
                // GetPushToken, a cached id here only re-enables push and is not resent to the
                // backend.
                if (UtilityClass.IsNullOrEmpty(CMAP_Application.REGISTRATION_ID)) {
                	GcmUtilityClass.registerForGCM(cxt);
				}
                else {
                	CMAP_Application._ShouldReceivePushNotifications = true;
				}
			  }
			}catch(Exception e){}
		}
	
	public static void registergcm(Context context) {
		// Public users get push turned off and any shown notification removed; other users go
		// through GetPushToken, which also needs internet.
		if(LoginUtilityClass.IsUserPublic()){
			CMAP_Application._ShouldReceivePushNotifications = false;
			clearNotificationsBar(context);
		}
		else{
			final LoginUtilityClass loginClass = new LoginUtilityClass(context);
			loginClass.GetPushToken();
		}
	}
	
	public static void sendRegistrationIdToBackend(Context cxt) {
		 final LoginUtilityClass loginClass = new LoginUtilityClass(cxt);
		 loginClass.sendPushToken();
	}
	
	public static Intent getNotificationIntent(Context cxt) {
		Intent intent;
		if (!UtilityClass.isFg(cxt)) {
			UtilityClass.LogE(Tag , "--> on Background");
			// Background taps open StartManager with "Push" set to true, and reset the stored
			// from-background flag to false.
			new Preferences(cxt).setFromBg(false);
			intent = new Intent(cxt, StartManager.class);
    		intent.putExtra("Push", true);
    	}
    	else {	
    		UtilityClass.Log(Tag, "--> on Forground", Log.ERROR);
    		// Prefers the stored home context and falls back to the caller's context.
    		Context homeCxt = (CMAP_Application.Home_Context != null) ? CMAP_Application.Home_Context : cxt;
    		Bundle extra = UtilityClass.notificationsExtras(homeCxt);
    		intent = UtilityClass.getNotificationsIntent(homeCxt,extra);
		}
		return intent;
	}
	
	public static void GcmErrorMessage(final String errorId){
		UtilityClass.Log(Tag, errorId, Log.ERROR);
		// The error is always logged, but nothing is shown when performgcm stored no context or
		// the user is public.
		if (CMAP_Application.Notification_Context == null || LoginUtilityClass.IsUserPublic()) return;
		((Activity)CMAP_Application.Notification_Context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "ACCOUNT_MISSING", in any case, opens the install dialog; every other id is
				// shown in a toast after removeUnderScore.
				if ( errorId.equalsIgnoreCase("ACCOUNT_MISSING")) {
					UtilityClass.showInstallGSFDialog(CMAP_Application.Notification_Context);
				}
				else {
					UtilityClass.show_Toast(CMAP_Application.Notification_Context, 
							"Google Cloud Messages:\n"+ UtilityClass.removeUnderScore(errorId));
				}
			}
		});
	}
	
	public static void clearNotificationsBar(Context cxt){
		NotificationManager mNotificationManager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	public static boolean _HasPushNotificationsRight(Preferences prefs){ 
		// prefs must hold an admin config, since it is dereferenced without a check.
		return !LoginUtilityClass.IsUserPublic() && !prefs.getAdminConfig().isNotificationHidden();
	}
}
