// Stand-in for Google Play services maps (com.google.android.gms.maps.model.CircleOptions), which no reachable registry serves.
package com.google.android.gms.maps.model;

/**
 * What a circle is made from; GoogleMap.addCircle turns it into a Circle.
 */
public final class CircleOptions {

	LatLng center;
	double radius;
	int fillColor;
	int strokeColor;
	float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** In meters. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
