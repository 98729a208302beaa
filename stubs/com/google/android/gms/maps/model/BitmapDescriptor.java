// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor), which no reachable registry serves.
package com.google.android.gms.maps.model;

/**
 * A marker image, named by its drawable resource.
 */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
