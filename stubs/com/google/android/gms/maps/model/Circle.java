// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Circle), which no reachable registry serves.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A circle on a GoogleMap; it sits in the map's list of circles until removed.
 */
public final class Circle {

	private final List<Circle> circles;
	private final CircleOptions options;

	public Circle(List<Circle> circles, CircleOptions options) {
		this.circles = circles;
		this.options = options;
	}

	public void remove() {
		circles.remove(this);
	}
}
