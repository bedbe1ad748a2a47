// Stand-in for the Google Play services SDK (maps): keeps what the app gives it, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
	public final LatLng target;
	public final float zoom;
	/** Set for newLatLngBounds (the map then shows these bounds); target is then their centre. */
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
