// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings), which no reachable registry serves.
package com.google.android.gms.maps;

/**
 * Which of the map's own controls show. The plain map view draws none, so these are only kept.
 */
public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
