/*
 * Fills the placeholders in a Command's query string with device data (device id, phone number,
 * language and, when needed, GPS location), then hands the command to strategy.RedirectDiffered.
 * The constructor takes the location path or the device-only path. Two flags on the command,
 * hasPhoneNumberParameter and hasLocationParameter, are cleared as each part is filled, and
 * invokeClassMethod fires only once both are false, whichever step finishes last. When GPS is off,
 * a dialog is shown, and strategies other than GeoLocationStrategy can continue with zero
 * coordinates. onProcessEnds hides progress, stops location updates and, while offline, places the
 * command's emergency call.
 */
package mc.bluewave.cmap.contentloaders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.commandstrategies.GeoLocationStrategy;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.dialog.CustomDialog;

public class TelephoneSettings {

	private Context context;
	private Fragment fragment;
	private Command cmd;
	private ICommandStrategy strategy;


	private TelephonyManager telephonyManager;
	private LocationManager locationManager;

	private CustomLocationListener listener;
	private CustomDialog mGPS_DIALOG;

	/**
	 * A minimum time and distance of zero ask the provider for updates as often as it can send
	 * them.
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // in Meters
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // in Milliseconds
	/**
	 * Milliseconds the listener waits for a first fix before falling back to the last known
	 * location.
	 */
	private static final int GPS_TIMEOUT = 1000;


	/**
	 * These defaults are substituted as-is when the matching value is not obtained.
	 */
	private String mDeviceId = "NULL";
	private String mDeviceLanguage = "NULL";
	private String mLineNumber = "NULL";

	/**
	 * Set only for non-geolocation strategies when GPS is off; it makes location placeholders
	 * become "0" and swaps the final step for a dialog button.
	 */
	private  boolean mContinueWithoutGps = false;	
	
	public TelephoneSettings(Context context, Fragment fragment, Command cmd, ICommandStrategy strategy)
	{
		this.context = context;
		this.fragment = fragment;
		this.cmd = cmd;
		this.strategy = strategy;
		if(cmd.hasLocationParameter)
			 init_Mobile_Location();
		else
			init_Device_Params();
	}

	public void init_Mobile_Location()
	{
		locationManager  = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		// Device parameters are filled before location updates start, so the phone and device part
		// finishes first while hasLocationParameter keeps invokeClassMethod waiting for the fix.
		if(locationManager != null && locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) 
		{
			init_Device_Params();	
			setLocationListener();
		}
		else
		{
			// With GPS off but internet on, the user is offered GPS settings; with neither, the
			// flow ends at once, which can trigger the emergency call.
			if(RemoteUtilityClass.isInternetOn(context))
				setGpsEnableDialog();
			else{
				onProcessEnds();
				UtilityClass.show_Toast(context, UtilityClass.getLabelByUserLanguageName(context, "L_No_Conn_Text"));
			}
		}
	}

	private void replaceDeviceId()
	{
		// A device without telephony has no id: the placeholder then gets "NULL".
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId != null)
			mDeviceId = deviceId;
		// Locale.getDefault().getLanguage() gives lower case, so "fr" becomes "FR".
		mDeviceLanguage = Locale.getDefault().getLanguage().toUpperCase();
	}

	@SuppressLint("DefaultLocale")
	public void init_Device_Params()
	{ 
		// Nothing happens for an empty query string or when no telephony service is available, so
		// neither flag is cleared and the strategy is never invoked from here.
		if (cmd != null && !UtilityClass.IsNullOrEmpty(cmd.getQueryString())) 
		{
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null)
			{
				if(cmd.hasDeviceSettingsParameter)
					replaceDeviceId();
				if(cmd.hasPhoneNumberParameter)
				{
					// An explicit number on the command takes priority; the SIM's line number is
					// only a fallback.
					if(UtilityClass.IsNullOrEmpty(cmd.mPhoneNumber))
					{
						String simNumber = telephonyManager.getLine1Number();
						if(!UtilityClass.IsNullOrEmpty(simNumber))
							cmd.mPhoneNumber = simNumber;
					}
					if(cmd.confirmPhoneNumber)
						setPhoneNumberDialog();	
					else
						onGetPhoneNumber(UtilityClass.IsNullOrEmpty(cmd.mPhoneNumber)? "NULL" :cmd.mPhoneNumber);
				}
				else
				{
					proceedwithPost();
				}
			}
		}
	}

	private void setPhoneNumberDialog() 
	{
		CustomDialog phoneDialog = new CustomDialog(context,"",UtilityClass.getLabelByUserLanguageName(context, "L_cmdCallMeAlertTitle"),
				UtilityClass.getLabelByUserLanguageName(context, "L_Cancel_Text"),"",UtilityClass.getLabelByUserLanguageName(context, "L_Validate_Text"))
		{
			@Override
			public void onNegativeClick() {
				// Cancelling also closes any GPS dialog and ends the flow without clearing the
				// phone flag, so the strategy never runs.
				super.onNegativeClick();
				if(mGPS_DIALOG != null)
				mGPS_DIALOG.dismiss();
				onProcessEnds();
			}
			@Override
			public void onPositiveClick() {
				onGetPhoneNumber(getEditTextValue());
				super.onPositiveClick();
			}
		};
		phoneDialog.setEditText(cmd.mPhoneNumber, InputType.TYPE_CLASS_PHONE ,phoneDialog.mPositive);
		phoneDialog.show();
	}
	
	private void onGetPhoneNumber(String number)
	{		
		mLineNumber = number;
		proceedwithPost();
	}
	
	/**
	 * The phone flag is cleared before the gate check. Example on the GPS path: this call clears
	 * the phone flag, but hasLocationParameter is still true, so the gate waits until
	 * setCurrentLocation clears it and calls invokeClassMethod again.
	 */
	private void proceedwithPost()
	{
		replaceDevicePostParams();
		cmd.hasPhoneNumberParameter = false;
		invokeClassMethod();	
	}	

	private void replaceDevicePostParams()
	{
		// String.replace substitutes every occurrence of each placeholder.
		cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_ID", mDeviceId));
		cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_NUMBER", mLineNumber));
		cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_LANGUAGE", mDeviceLanguage));
		// In continue-without-GPS mode the location placeholders become "0" here, and
		// hasLocationParameter is cleared so the gate can open.
		if(mContinueWithoutGps)
		setLocationParams(null);
	}
	
	private void setGpsEnableDialog()
	{
		// onProcessEnds runs first to hide progress; internet is on in this branch, so no
		// emergency call is placed.
		onProcessEnds();
		mGPS_DIALOG = Locations_Helper._Enable_GPS_Dialog(context,false);
		mGPS_DIALOG.show();
		if(! (strategy instanceof GeoLocationStrategy))
		{
			mContinueWithoutGps = true;
			// For non-geolocation strategies the device part is posted about 10 ms later on this
			// thread's Handler, after the dialog is shown, so its final step can add the continue
			// button to that dialog. A GeoLocationStrategy only gets the dialog.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					init_Device_Params();
				}}, 10);
		}
	}	

	private void setLocationListener() 
	{
		((Activity) context).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					// Select the best enabled provider with fine accuracy
					Criteria criteria = new Criteria();
					criteria.setAccuracy(Criteria.ACCURACY_FINE);
					criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
					String bestProvider = locationManager.getBestProvider(criteria, true);
					listener = new CustomLocationListener();
					if(listener != null)
						locationManager.requestLocationUpdates(bestProvider, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, listener);
				}
				catch (Exception e) {}
			}
		});
	}

	/**
	 * Runs on the Timer thread after GPS_TIMEOUT, so the message goes through ShowToastOnUiThread.
	 * A null last known location still proceeds, and setLocationParams then writes "0" for every
	 * field.
	 */
	private void ProceedWithDefaultLocation() 
	{
		String msg = UtilityClass.getLabelByUserLanguageName(context,"L_NoLocPrvider_Text");
		if(RemoteUtilityClass.isInternetOn(context))
		{		
			Location lastKnownLocation = Locations_Helper.getLastKnownLocation(locationManager);
			msg += lastKnownLocation == null  ? "" : "\n" +UtilityClass.getLabelByUserLanguageName(context,"L_LastKnownLocation_Text");
			setCurrentLocation(lastKnownLocation);
		}
		else {
			msg = UtilityClass.getLabelByUserLanguageName(context, "L_No_Conn_Text");
			onProcessEnds();
		}
		UtilityClass.ShowToastOnUiThread(context, msg, Toast.LENGTH_LONG, Gravity.TOP);		
	}

	private class CustomLocationListener implements LocationListener 
	{
		protected Timer timerTimeout = new Timer();

		public CustomLocationListener() 
		{
			// The loading indicator shown here is hidden again by onProcessEnds once the flow
			// finishes.
			if(fragment instanceof HTML_Fragment)
				((HTML_Activity) ((HTML_Fragment) fragment).getHostedActivity())._ShowProgress(UtilityClass.getLabelByUserLanguageName(context, "L_Loading_Text"));
			timerTimeout.schedule(new TimerTask() { @Override public void run() {ProceedWithDefaultLocation();}},GPS_TIMEOUT);
		}

		@Override
		public void onLocationChanged(Location location) 
		{
			// A fix that arrives in time cancels the pending fallback so the default location is
			// not applied as well.
			timerTimeout.cancel();
			timerTimeout.purge();
			timerTimeout = null;
			setCurrentLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status,Bundle extras) {
		}
	}

	private void removeGPSUpdates() 
	{
		if(locationManager != null && listener != null )
			locationManager.removeUpdates(listener);
	}

	private void setCurrentLocation(Location location) 
	{
		setLocationParams(location);
		invokeClassMethod();
	}

	/**
	 * Called from several exits, including after a normal finish, so hiding progress and removing
	 * updates must tolerate running more than once.
	 */
	private void onProcessEnds() 
	{
		if(fragment instanceof HTML_Fragment)
			((HTML_Activity) ((HTML_Fragment) fragment).getHostedActivity())._HideProgress();
		removeGPSUpdates();
		EmergencyCall();
	}

	private void EmergencyCall() 
	{
		// A call is placed only when offline and the command has a number to call.
		if(cmd != null && !RemoteUtilityClass.isInternetOn(context) && !UtilityClass.IsNullOrEmpty(cmd.mPhoneToCall))
			UtilityClass.MAKE_PHONECALL(context, cmd.mPhoneToCall);
	}

	private void invokeClassMethod()
	{
		// Both flags must be false. A run where the device part completes first returns here
		// without acting and relies on the later location step to call again.
		if(strategy != null && cmd != null && !cmd.hasLocationParameter && !cmd.hasPhoneNumberParameter)		{

			if(mContinueWithoutGps)
				addContinueWithoutGpsButton();
			else
				invokeStrategyMethod();
		}
	}

	/**
	 * Instead of running immediately, the GPS dialog's positive button becomes "continue without
	 * GPS", and the strategy runs only when it is tapped.
	 */
	private void addContinueWithoutGpsButton()
	{
		mGPS_DIALOG._SetPositiveBT(UtilityClass.getLabelByUserLanguageName(context,"L_WithoutGps_Text"), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mGPS_DIALOG.dismiss();
				invokeStrategyMethod();
			}});	
	}

	private void invokeStrategyMethod() 
	{
		onProcessEnds();
		// Clearing the dialog and the flag means a later pass through invokeClassMethod invokes
		// directly instead of adding a button to a dismissed dialog.
		mGPS_DIALOG = null;
		mContinueWithoutGps = false;
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The redirect is issued only when hosted in an HTML_Fragment; otherwise the flow
				// ends without invoking the strategy.
				if(fragment instanceof HTML_Fragment)
					strategy.RedirectDiffered(cmd);
			}});
	}

	private void setLocationParams(Location location)
	{
		try{
			if(cmd != null && !UtilityClass.IsNullOrEmpty(cmd.getQueryString()))
			{
				cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_LATITUDE", location == null ? "0" : ""+location.getLatitude()));
				cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_LONGITUDE", location == null ? "0" : ""+location.getLongitude()));
				cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_ACCURACY", location == null ? "0" : ""+location.getAccuracy()));
				cmd.setQueryString(cmd.getQueryString().replace("$MOBILE_ALTITUDE", location == null ? "0" : ""+location.getAltitude()));
			}
		}
		catch(Exception e){}
		// The location flag is cleared even when the substitution failed or was skipped, so the
		// gate in invokeClassMethod can still open.
		cmd.hasLocationParameter = false;
		onProcessEnds();
	}

}
