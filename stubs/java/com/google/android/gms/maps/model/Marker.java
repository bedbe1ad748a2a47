// Stand-in for the Google Play services SDK (maps): keeps what the app gives it, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	public final MarkerOptions options;
	public boolean infoWindowShown;
	private final List<Marker> layer;

	/** Made by GoogleMap.addMarker; remove() takes it off that map's list. */
	public Marker(MarkerOptions options, List<Marker> layer) {
		this.options = options;
		this.layer = layer;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void remove() {
		layer.remove(this);
	}
}
