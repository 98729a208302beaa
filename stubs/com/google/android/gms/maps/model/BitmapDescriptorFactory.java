// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptorFactory), which no reachable registry serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
