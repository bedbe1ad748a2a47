/*
 * Fetches a route from CMAP_Application.routeFrom to a location using the Google Directions web
 * service and passes the parsed Itinerary to subclass callbacks. _LoadItinerary stores the target
 * and an optional travel mode. load then builds the request URL, starts ItineraryHandler and tags
 * an analytics event. The AsyncTask shows progress, downloads and parses the response into
 * mItinerary off the UI thread, then hides progress. It calls onSuccess only when the itinerary
 * has a non-empty polyline, and onFail otherwise.
 */
package mc.bluewave.cmap.tools.location;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.net.URL;
import java.net.URLConnection;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.parsers.Itinerary_Parser;
import mc.bluewave.cmap.tools.UtilityClass;

public abstract class S_Itinerary
{

	private Context cxt;
	private Preferences prefs;
	private String mItineraryPath = "";
	private Itinerary mItinerary;
	private Location mLocation;
	/**
	 * This value persists between calls, so a later call with an empty mode reuses the last mode
	 * set.
	 */
	private String mTravelMode = "driving";// Default: driving mode

	protected abstract void showPrg();

	protected abstract void hidePrg();

	protected abstract void onSuccess(Itinerary i);

	protected abstract void onFail();

	public S_Itinerary(Context cxt, Preferences prefs)
	{

		this.cxt = cxt;
		this.prefs = prefs;

	}

	/**
	 * Load Itinerary
	 * 
	 * @param loc
	 * @param travelMode
	 * 
	 */
	public void _LoadItinerary(Location loc, String travelMode)
	{
		// A null location does nothing: no request is made and no callback runs.
		if (loc != null)
		{
			this.mLocation = loc;

			if (!UtilityClass.IsNullOrEmpty(travelMode))
				this.mTravelMode = travelMode;

			load();
		}
	}

	private void load()
	{
		// routeFrom is static application state and must be non-null here, since its coordinates
		// are read directly.
		mItineraryPath = getItineraryPath(CMAP_Application.routeFrom, mLocation.getmPosition(), true);
		UtilityClass.LogD("[Itenerary Path]", " " + mItineraryPath);
		new ItineraryHandler().execute();

		AnalyticsHelper._TagPoiButton(cxt, mLocation.getmName(), "Itinerary");

	}

	private String getItineraryPath(LatLng from, LatLng to, boolean sensor)
	{

		double latFrom, lngFrom, latTo, lngTo;
		String language = "";
		String sensorMode = "";
		String transportMode = "";

		latFrom = from.latitude;
		lngFrom = from.longitude;

		latTo = to.latitude;
		lngTo = to.longitude;

		language = "&language=" + prefs.getLanguage().getID();

		sensorMode = "&sensor=" + sensor;

		transportMode = "&mode=" + mTravelMode;

		String route = "";
		// Example: from (45.0, 7.5) to (45.1, 7.6) in mode "walking" gives
		// origin=45.0,7.5&destination=45.1,7.6 followed by the language id, &sensor=true and
		// &mode=walking.
		route = "http://maps.googleapis.com/maps/api/directions/json?origin=" + latFrom + "," + lngFrom + "&destination=" + latTo + "," + lngTo + language + sensorMode + transportMode;

		return route;

	}

	/**
	 * Load the itinerary in background
	 **/
	class ItineraryHandler extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Runs on the UI thread before the background work starts, so progress shows first.
		 */
		protected void onPreExecute()
		{
			showPrg();

		};

		@Override
		protected Boolean doInBackground(Void... param)
		{

			try
			{
				// Any exception here, from the network or the parser, is logged and turns into
				// false, which leads to onFail.
				URLConnection conn = new URL(mItineraryPath).openConnection();
				// Parsing data

				mItinerary = Itinerary_Parser.get(mLocation.getmId(), conn.getInputStream());

				return true;
			} catch (Exception e)
			{
				Log.e("[RouteLoader]", "", e);

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean response)
		{
			hidePrg();

			if (response)
			{
				// A response that parses but has no polyline points is also treated as a failure.
				if (mItinerary != null && !UtilityClass.IsNullOrEmpty(mItinerary.getmPolyline()))
				{
					onSuccess(mItinerary);

				} else
				{

					onFail();

				}
			} else
			{

				onFail();
			}

		}
	}

}
