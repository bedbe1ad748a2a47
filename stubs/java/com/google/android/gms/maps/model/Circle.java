// Stand-in for the Google Play services SDK (maps): keeps what the app gives it, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
	public final CircleOptions options;
	private final List<Circle> layer;

	/** Made by GoogleMap.addCircle; remove() takes it off that map's list. */
	public Circle(CircleOptions options, List<Circle> layer) {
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
