// Stand-in for Amap search (com.amap.api.services.geocoder.RegeocodeQuery), not served in the form the code calls.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A point to find the address of. The search radius in meters and the coordinate system
 * (GeocodeSearch.AMAP) don't change the stand-in's answer, so only the point is kept.
 */
public class RegeocodeQuery {

	private LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
