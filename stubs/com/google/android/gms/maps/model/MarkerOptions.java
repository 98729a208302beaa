// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions), which no reachable registry serves.
package com.google.android.gms.maps.model;

/**
 * What a marker is made from; GoogleMap.addMarker turns it into a Marker.
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	boolean draggable;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
