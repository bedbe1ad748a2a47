// Stand-in for the Google Play services SDK (maps): keeps what the app gives it, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
	public final PolylineOptions options;
	private final List<Polyline> layer;

	/** Made by GoogleMap.addPolyline; remove() takes it off that map's list. */
	public Polyline(PolylineOptions options, List<Polyline> layer) {
		this.options = options;
		this.layer = layer;
	}

	public boolean isVisible() {
		return true;
	}

	public void remove() {
		layer.remove(this);
	}
}
