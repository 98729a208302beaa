// Stand-in for com.amap.api.maps2d.overlay.WalkRouteOverlay (Amap's route overlay, not in map2d 6.0.0); it draws on the real AMap.
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walk path on an AMap: the line through its points, a marker at the start and at the
 * end, and a node marker at each point between. Subclasses choose the icons and the line colour.
 */
public class WalkRouteOverlay {

	private AMap aMap;
	private List<LatLng> points = new ArrayList<LatLng>();
	private LatLng start;
	private LatLng end;

	private List<Marker> markers = new ArrayList<Marker>();
	private List<Marker> nodeMarkers = new ArrayList<Marker>();
	private Polyline polyline;
	private boolean nodeIconVisible = true;

	public WalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
		this.aMap = amap;
		for (LatLonPoint point : walkPath.getPolyline()) {
			points.add(toLatLng(point));
		}
		this.start = toLatLng(start);
		this.end = toLatLng(end);
	}

	public void addToMap() {
		polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(getWalkColor()).width(10));
		markers.add(aMap.addMarker(new MarkerOptions().position(start).icon(getStartBitmapDescriptor())));
		markers.add(aMap.addMarker(new MarkerOptions().position(end).icon(getEndBitmapDescriptor())));
		for (int i = 1; i < points.size() - 1; i++) {
			nodeMarkers.add(aMap.addMarker(new MarkerOptions().position(points.get(i))
					.icon(getWalkBitmapDescriptor()).visible(nodeIconVisible)));
		}
	}

	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		for (Marker marker : markers) {
			marker.remove();
		}
		for (Marker marker : nodeMarkers) {
			marker.remove();
		}
		markers.clear();
		nodeMarkers.clear();
	}

	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
		for (Marker marker : nodeMarkers) {
			marker.setVisible(visible);
		}
	}

	/**
	 * Moves the camera so that the whole path shows.
	 */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		builder.include(start);
		builder.include(end);
		for (LatLng point : points) {
			builder.include(point);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
	}

	protected BitmapDescriptor getWalkBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
	}

	protected int getWalkColor() {
		return Color.parseColor("#6DB74D");
	}

	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
