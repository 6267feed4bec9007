/*
 * Stand-in for CircleOptions of Google Maps Android API v2, old API
 * (com.google.android.gms.maps.model). Why: Google Play services is not served by any package
 * registry. Builder of the values GoogleMap.addCircle gives the new Circle. Written from the app's
 * calls only.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int strokeColor;
	int fillColor;
	float strokeWidth;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** Radius in metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	/** ARGB colour of the outline. */
	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	/** ARGB colour of the inside. */
	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	/** Outline width in pixels. */
	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
