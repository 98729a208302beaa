// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), which no reachable registry serves.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap, with its info window (title and snippet) shown or hidden.
 */
public final class Marker {

	private LatLng position;
	private String title;
	private String snippet;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
