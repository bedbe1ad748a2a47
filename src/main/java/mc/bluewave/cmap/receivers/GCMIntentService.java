/*
 * Handles the GCMBaseIntentService callbacks for registration, errors and incoming push messages.
 * A new registration id is stored in CMAP_Application's static fields, marked as registered and
 * then sent to the backend through GcmUtilityClass and LoginUtilityClass; unregistration clears
 * the id and the shown notification. An incoming message becomes a single status-bar notification
 * only for a non-public user whose admin config does not hide notifications.
 */
package mc.bluewave.cmap.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.GcmUtilityClass;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.gcm.GCMBaseIntentService;
import mc.bluewave.cmap.tools.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * The same CMAP_Application.Project_ID that GcmUtilityClass passes to GCMRegistrar.register is
	 * handed to the base class.
	 */
	public GCMIntentService() {
		super(CMAP_Application.Project_ID);
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		// we set flag to receive push + save token
		CMAP_Application.REGISTRATION_ID = registrationId;
		CMAP_Application._ShouldReceivePushNotifications = true;
		// Must come before sendRegistrationIdToBackend, because LoginUtilityClass.sendPushToken
		// only sends when isRegisteredOnServer is true and REGISTRATION_ID is non-empty.
		GCMRegistrar.setRegisteredOnServer(context, true);
		UtilityClass.LogE("[SendPushToken]", ": " + CMAP_Application.REGISTRATION_ID);
		GcmUtilityClass.sendRegistrationIdToBackend(context);
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
		// we reset the token so the user no longer receives push
		CMAP_Application.REGISTRATION_ID = "";
		GcmUtilityClass.clearNotificationsBar(context);
		GCMRegistrar.setRegisteredOnServer(context, false);
		UtilityClass.LogE("[GCM]", ": Unregistered");
	}

	@Override
	public void onError(final Context context, final String errorId) {
		GcmUtilityClass.GcmErrorMessage(errorId);
	}

	@Override
	protected boolean onRecoverableError(final Context context, final String errorId) {
		GcmUtilityClass.GcmErrorMessage(errorId);
		// The error is shown to the user through GcmErrorMessage, and the result is left to the
		// base class.
		return super.onRecoverableError(context, errorId);
	}

	// ========== Show the Notification in Android Status Bar ==========
	@Override
	protected void onMessage(Context cxt, Intent serverIntent) {
		try{
		Preferences prefs = new Preferences(cxt);
		// Any one of these drops the message silently: push disabled, no stored user, an empty or
		// "anonymous" user name, no admin config, or notifications hidden by it.
		if (!CMAP_Application._ShouldReceivePushNotifications 
				|| prefs.getUser() == null 
				|| LoginUtilityClass.IsUserPublic(prefs.getUser().getUserName()) 
				|| prefs.getAdminConfig() == null
				|| prefs.getAdminConfig().isNotificationHidden()) 
			return;
		
		String message;
		if (serverIntent.hasExtra("message"))
			message = serverIntent.getExtras().getString("message");
		else {
			// Fallback text for when the server sends no "message" extra.
			message = "news update !";
		}
		UtilityClass.LogE("[GCM]","message :" + message);
		sendNotification(cxt,message);
		// The count refresh runs only in the foreground; any exception in this method is logged
		// and the message is dropped.
		if (UtilityClass.isFg(cxt))
			RemoteUtilityClass.getNotifCount(cxt);
		}catch(Exception e){
			UtilityClass.LogE("GCMBaseIntentService", "couldn't set notification !");
		}
	}
	
	/**
     * Create a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
	private void sendNotification(Context cxt,String msg) {
        NotificationManager mNotificationManager = (NotificationManager)
        		cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap target comes from GcmUtilityClass.getNotificationIntent: StartManager when the
        // app is in the background, or the intent from UtilityClass.getNotificationsIntent when it
        // is in the foreground.
        PendingIntent contentIntent = PendingIntent.getActivity(cxt, 0,
        		GcmUtilityClass.getNotificationIntent(cxt), 0);
        
        ApplicationInfo applicationInfo = cxt.getApplicationInfo();
		String label = cxt.getResources().getString(applicationInfo.labelRes);
		
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(cxt)
                .setContentTitle(UtilityClass.IsNullOrEmpty(label) ?  "application" : label)
	        	.setContentText(msg)
	        	.setContentIntent(contentIntent)
	        	.setSmallIcon(applicationInfo.icon)
	        	.setWhen(System.currentTimeMillis())
	        	.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
	        	.setAutoCancel(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(UtilityClass.IsNullOrEmpty(label) ? "application" : label);
        bigTextStyle.bigText(msg);

        Notification notif = mBuilder.setStyle(bigTextStyle).build();
        // Every message uses the one GcmUtilityClass.NOTIFICATION_ID, so a new push replaces the
        // previous notification instead of stacking, and clearNotificationsBar can remove it.
        mNotificationManager.notify(GcmUtilityClass.NOTIFICATION_ID, notif);
    }
}
