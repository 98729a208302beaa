// Stand-in for Google Play services maps (com.google.android.gms.maps.model.PolylineOptions), which no reachable registry serves.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a polyline is made from; GoogleMap.addPolyline turns it into a Polyline.
 */
public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int color;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
