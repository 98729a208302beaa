// Stand-in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition), which no reachable registry serves.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks and how near.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
