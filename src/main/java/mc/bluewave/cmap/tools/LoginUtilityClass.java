/*
 * Push token upload and session cookie handling built on static fields in CMAP_Application.
 * GetPushToken either starts GCM registration or calls sendPushToken, which posts the token on a
 * background request whose reply reaches mHandler. The static methods classify the user as public,
 * choose the authentication URL from the flags set by _SetAuthenticationMode, and keep the stored
 * session cookie in step with PrivateSessionWebCookie.
 */
package mc.bluewave.cmap.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.gcm.GCMRegistrar;

public class LoginUtilityClass {

	/**
	 * PUSH_KEY, LOG_KEY and PWS_KEY are the form field names sent with the push-token request.
	 */
	public static final String USER_LN_KEY = "userLanguage";
	public static final String LOG_KEY = "userName";
	public static final String PWS_KEY = "passWord";
	public static final String PUSH_KEY = "mobilitypushtoken";
	
	private Context context;
	
	public LoginUtilityClass(Context cxt) {
		context = cxt;
	}

	public void GetPushToken() {
		boolean Internet = RemoteUtilityClass.isInternetOn(context);
		
		try{
			// When offline, nothing happens: no registration and no token send.
			if(Internet){
				
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				
				if (!GCMRegistrar.isRegisteredOnServer(context)) {
					// Once registration completes, GCMIntentService.onRegistered sends the token,
					// so this branch does not send it.
					GcmUtilityClass.registerForGCM(context);
				} 
				else {
					// get registration Id from cache (Tmp)
					CMAP_Application.REGISTRATION_ID = GCMRegistrar.getRegistrationId(context);
					if (UtilityClass.IsNullOrEmpty(CMAP_Application.REGISTRATION_ID)) {
						GcmUtilityClass.registerForGCM(context);
					}
					else {
						CMAP_Application._ShouldReceivePushNotifications = true;
						sendPushToken();
					}
				  }
				}
			}catch(Exception e){
			}
	}
	
	/*=============== send Push to server  ===================== */
	
	public void sendPushToken() {
		try{
		// All three must hold, or the call does nothing; exceptions are swallowed.
		if (RemoteUtilityClass.isInternetOn(context) && GCMRegistrar.isRegisteredOnServer(context)
				&& !UtilityClass.IsNullOrEmpty(CMAP_Application.REGISTRATION_ID)) {
			CMAP_Application._ShouldReceivePushNotifications = true;
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new NameValuePair(PUSH_KEY, CMAP_Application.REGISTRATION_ID));
			sendTokenThread(parameters);
		  }
		}catch(Exception e){
		}  
	 }
	
	public static String getUserCxtUrl(boolean getPublic) {		
		// Only external private mode with getPublic false uses the external user-context URL;
		// every other case uses the classic one.
		return ( getPublic || !CMAP_Application.isExternalPrivate) ? CMAP_Application.CLASSIC_AUTH_URL : CMAP_Application.EXTERNAL_WEB_PAGE_USER_CONTEXT_AUTH_URL;
	}
	
	private void sendTokenThread(ArrayList<NameValuePair> parameters) {
		// Classic mode adds the stored login and password, while other modes send only the token.
		if (CMAP_Application.isClassicPrivate) {
			parameters.add(new NameValuePair(LOG_KEY, CMAP_Application.LOGGIN));
			parameters.add(new NameValuePair(PWS_KEY, CMAP_Application.PASSWORD));
		}
        RemoteUtilityClass.performOnBackgroundThread(context, mHandler, "PushToken", getUserCxtUrl(false), 
        		RemoteUtilityClass.FormBody("PushToken", parameters), null, null);
	}
	
	public static boolean IsUserPublic(String loggin){
		// Null, empty, or "anonymous" in any case counts as public, so "Anonymous" is public.
		return  UtilityClass.IsNullOrEmpty(loggin) ? true : loggin.equalsIgnoreCase("anonymous");
	}
	public static boolean IsUserPublic() {
		return IsUserPublic(CMAP_Application.LOGGIN);
	}
	
	public static void setPublicUser(){
		CMAP_Application.LOGGIN = "anonymous";
		CMAP_Application.PASSWORD = "anonymous";
	}
	
	public static void initUserCredentials(){
		// Empty credentials also count as public until real ones are set.
		CMAP_Application.LOGGIN = "";
		CMAP_Application.PASSWORD = "";
	}
	
	/*
	 * For Private access 
	 * Check if session cookies exist
	 */
	public static boolean isPrivateSessionCookiesNotEmpty(Preferences prefs){
		return !UtilityClass.IsNullOrEmpty(prefs.getSessionCookie());
	}
	
	public static boolean isPrivateSessionCookiesExistAndNotEmpty(Preferences prefs){
		// External mode only needs a stored cookie; the other modes also need "APAL" somewhere in
		// PrivateSessionWebCookie.
		return (CMAP_Application.isExternalPrivate) ? isPrivateSessionCookiesNotEmpty(prefs) 
				: (isPrivateSessionCookiesNotEmpty(prefs) 
				&& CMAP_Application.PrivateSessionWebCookie.contains("APAL"));
	}
	
	public static void ResetWebSessionCookies(Context cxt, Preferences prefs, Bundle extras){
		// Login, public logout and item authentication drop the stored cookie. On an expired
		// session, classic mode keeps the cookie, external mode clears it and web mode narrows it
		// to the APAL entry.
		if (extras.getBoolean("LogIn", false) || extras.getBoolean("LogOutPublic", false) 
				|| extras.getBoolean("Item_Auth", false)) {
			prefs.emptySessionCookie();
			RemoteUtilityClass.ResetRequestManagers(cxt);
		} else if (extras.getBoolean("session_expired",false)) {
			RemoteUtilityClass.ResetRequestManagers(cxt);
			if (isPrivateSessionCookiesNotEmpty(prefs)) {
				    if(CMAP_Application.isExternalPrivate)
				    	prefs.emptySessionCookie();
					else if(CMAP_Application.isWebPrivate)
						prefs.setSessionCookie(getAPALCookie());
			}
		}
	}
	
	public static void ResetWebSessionCookies(Context cxt, Preferences prefs){
	// With no stored cookie, the request managers are reset. A web cookie without "APAL" changes
	// nothing, and an APAL entry lacking "token" clears the stored cookie.
	if (isPrivateSessionCookiesNotEmpty(prefs)) {
		if (CMAP_Application.PrivateSessionWebCookie.contains("APAL")) {
			final String APALsessionCookie = getAPALCookie();
			if (UtilityClass.IsNullOrEmpty(APALsessionCookie)
					|| !APALsessionCookie.contains("token")) {
				prefs.emptySessionCookie();
				RemoteUtilityClass.ResetRequestManagers(cxt);
			} else {
				prefs.setSessionCookie(APALsessionCookie);
			}
		}
	} else {
		RemoteUtilityClass.ResetRequestManagers(cxt);
	}
	}
	
	private static String getAPALCookie(){
		String APALsessionCookie = "";
		final String[] keyValueSets = CMAP_Application.PrivateSessionWebCookie.split(";");
		
		for(String keyValueSet : keyValueSets) {
			// A limit of 2 keeps any '=' inside the value, so "sid=1;APAL=token=ab" yields
			// "APAL=token=ab;". Keys are not trimmed, so " APAL" after "; " does not match; the
			// last match wins, and "" is returned when nothing matches.
			String[] keyValue = keyValueSet.split("=",2);
			String key = keyValue[0];
		    if(key.equalsIgnoreCase("APAL")){
		    	String val = "";
		    	if (keyValue.length> 1) val = keyValue[1];
		    	APALsessionCookie = key+"="+val+";";
		    }
		}
		return APALsessionCookie;
	}
	
	public static void _SetAuthenticationMode(String AuthenticationType) {
		try{
		// "classic", "web" or "external" in any case sets exactly one flag, and any other value
		// sets none. A null argument throws before any flag changes, and the exception is
		// swallowed.
		CMAP_Application.isClassicPrivate = AuthenticationType.equalsIgnoreCase("classic");
		
		CMAP_Application.isWebPrivate = AuthenticationType.equalsIgnoreCase("web");
	 
		CMAP_Application.isExternalPrivate = AuthenticationType.equalsIgnoreCase("external");
		}catch(Exception e){}
	}
	
	public static boolean isWebCookies(){
		// True whenever classic mode is off and the web cookie is non-empty; isInternalWebCookies
		// narrows this to web mode.
		return (!CMAP_Application.isClassicPrivate && !UtilityClass.IsNullOrEmpty(CMAP_Application.PrivateSessionWebCookie));
	}
	
	public static boolean isInternalWebCookies(){
		return  (CMAP_Application.isWebPrivate && !UtilityClass.IsNullOrEmpty(CMAP_Application.PrivateSessionWebCookie));
	}
	
	/*==================================================== *
	 * Handler
	 *===================================================== */
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	       	// The no-argument Handler is bound to the looper of the thread that builds this
	       	// object; the reply is only logged.
	       	final String bundleResult = msg.getData().getString("RESPONSE");
        	UtilityClass.Log("[Send Push Response]", ""+bundleResult,Log.VERBOSE);
        	}
	};
	
}
