// Stand-in for the Google Play services SDK (maps): keeps what the app gives it, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Circle> circles = new ArrayList<Circle>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public final UiSettings uiSettings = new UiSettings();
	public CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	/** What the camera shows: the bounds last moved to, or the single point last centred on. */
	public LatLngBounds visibleBounds = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
	public int mapType = MAP_TYPE_NORMAL;
	public boolean myLocationEnabled, trafficEnabled, buildingsEnabled = true;
	public OnMarkerClickListener onMarkerClickListener;
	public OnMapClickListener onMapClickListener;
	public OnInfoWindowClickListener onInfoWindowClickListener;
	public OnMyLocationChangeListener onMyLocationChangeListener;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	/** The map view's context (SupportMapFragment), for the my-location layer. */
	Context context;
	private final LocationListener myLocation = location -> {
		if (onMyLocationChangeListener != null)
			onMyLocationChangeListener.onMyLocationChange(location);
	};

	/** The my-location layer follows the device's GPS fixes, as Google's does. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (enabled)
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocation, Looper.getMainLooper());
		else
			manager.removeUpdates(myLocation);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isBuildingsEnabled() {
		return buildingsEnabled;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		// Unlike Google's map, which picks the zoom that fits the given bounds, a bounds update
		// here keeps the previous zoom and only recentres the camera.
		cameraPosition = new CameraPosition(update.target, update.bounds != null ? cameraPosition.zoom : update.zoom);
		visibleBounds = update.bounds != null ? update.bounds : new LatLngBounds(update.target, update.target);
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once; Google's map animates the camera over time before reaching the new
		// position.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Projection getProjection() {
		// The visible region here is only the last bounds moved to or a single point, not the area
		// the view's size and zoom show on Google's map.
		return new Projection(new VisibleRegion(visibleBounds));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, circles);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
	}
}
