// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polyline), which no reachable registry serves.
package com.google.android.gms.maps.model;

/**
 * A line through points on a GoogleMap.
 */
public final class Polyline {

	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}
}
