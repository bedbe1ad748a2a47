/*
 * Static helpers that draw location data on a GoogleMap and open detail screens for a point of
 * interest. A marker gets a 64x64 icon built from the location's marker id, and falls back to the
 * bundled pin drawable when there is no id or building the icon throws. The search circle and the
 * itinerary polyline take their center, distance and color from static state on CMAP_Application.
 * The directions and description methods build a fragment, give it the current activity's intent
 * extras tagged with a "type", and hand it to the parent activity when that parent implements
 * IFragmentActivity.
 */
package mc.bluewave.cmap.tools.location;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.fragments.location.DirectionList_Fragment;
import mc.bluewave.cmap.fragments.location.LocationDescription_Fragment;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Marker_Helper
{
	/**
	 * Draw an Interest Point
	 * 
	 * @param cxt
	 * @param mMap
	 * @param loc
	 * 
	 * @return
	 **/
	public static Marker _DrawInterestPoint(Context cxt, GoogleMap mMap, Location loc)
	{

		// Anchor (0.5, 0.5) centers the icon on the position; the Maps default anchor is
		// bottom-center, which suits a pin tip.
		MarkerOptions options = new MarkerOptions().position(loc.getmPosition()).anchor(0.5f, 0.5f).draggable(false).title(loc.getmName()).icon(getIcon(cxt, loc));
		return mMap.addMarker(options);
	}

	/**
	 * Get icon by marker name
	 * 
	 * @param cxt
	 * @param loc
	 * 
	 * @return
	 * */
	private static BitmapDescriptor getIcon(Context cxt, Location loc)
	{
		try
		{
			// Any exception while loading or resizing the icon is swallowed, so the marker still
			// gets the default pin.
			if (loc != null && !UtilityClass.IsNullOrEmpty(loc.getmMarker_Id()))
				return BitmapDescriptorFactory.fromBitmap(ImageHelper.getresizedBitMap(UtilityClass.getLocationIcon(cxt, loc.getmMarker_Id()), 64, 64));
		} catch (Exception e)
		{
		}
		return _DefaultMarker(cxt);
	}

	/**
	 * Default Marker
	 * 
	 * @param cxt
	 * 
	 * @return
	 * */
	private static BitmapDescriptor _DefaultMarker(Context cxt)
	{
		return BitmapDescriptorFactory.fromResource(R.drawable.pin);
	}

	/**
	 * Draw a black circle around the search center
	 * 
	 * @param mMap
	 * 
	 * @return
	 **/
	public static Circle _DrawCircleAtSearchCenter(GoogleMap mMap)
	{
		// Radius comes from the static current point and the geo command's distance, so both must
		// be set before the circle is drawn.
		float radius = Locations_Helper.getSearchCircleRadius(CMAP_Application.currentPoint, CMAP_Application.geoCommand.getDistance());

		int color = Color.BLACK;
		// Fill is the stroke color passed through AdjustColorAlpha with 10, so only its alpha
		// differs from the 0.5-width black outline.
		return mMap.addCircle(new CircleOptions().center(CMAP_Application.currentPoint).radius(radius).strokeColor(color).fillColor(StyleUtilityClass.AdjustColorAlpha(color, 10)).strokeWidth(0.5f));

	}

	/**
	 * Draw Itinerary
	 * 
	 * @param mMap
	 * 
	 * @param itinerary
	 * */
	public static Polyline _DrawItinerary(GoogleMap mMap, Itinerary itinerary)
	{
		// geodesic(true) draws each segment along the great-circle path between its points, and
		// the color comes from the app config.
		PolylineOptions options = new PolylineOptions().addAll(itinerary.getmPolyline()).width(5).color(CMAP_Application.config.getMapPathColor()).geodesic(true);

		return mMap.addPolyline(options);

	}

	/**
	 * POI Directions
	 * 
	 * @param cxt
	 * @param itinerary
	 * */
	public static void _PointDirections(Context cxt, Itinerary itinerary)
	{

		// A null itinerary does nothing, and no screen is opened.
		if (itinerary != null)
		{
			loadInterestPlaceNextScreen(cxt, DirectionList_Fragment.newInstance(itinerary), "POI_Directions");

		}

	}

	/**
	 * POI Description
	 * 
	 * @param cxt
	 * @param loc
	 * */
	public static void _PointDescription(Context cxt, Location loc)
	{

		if (loc != null)
		{
			loadInterestPlaceNextScreen(cxt, LocationDescription_Fragment.newInstance(loc), "POI_Description");

		}

	}

	/**
	 * Load next screen
	 * 
	 * @param cxt
	 * @param fg
	 * @param type
	 */
	private static void loadInterestPlaceNextScreen(Context cxt, Fragment fg, String type)
	{

		// cxt must be an Activity, or the cast throws ClassCastException; the fragment receives
		// the intent's extras bundle as its arguments.
		Bundle objetbunble = ((Activity) cxt).getIntent().getExtras();
		if (objetbunble != null)
		{
			objetbunble.putString("title", objetbunble.getString("title"));
			// "type" tells the pushed fragment which screen it is, either "POI_Directions" or
			// "POI_Description".
			objetbunble.putString("type", type);
			// With no intent extras the fragment gets no arguments, so it sees neither title nor
			// type.
			fg.setArguments(objetbunble);
		}

		// If there is no parent, or the parent is not an IFragmentActivity, the fragment is built
		// but never shown.
		Activity parent = ((Activity) cxt).getParent();

		if (parent != null && parent instanceof IFragmentActivity)
		{
			((IFragmentActivity) parent).pushContent(fg);
		}

	}

}
