/*
 * Stand-in for BitmapDescriptor of Google Maps Android API v2, old API
 * (com.google.android.gms.maps.model). Why: Google Play services is not served by any package
 * registry. Nothing is drawn, so it only holds the hue of a default marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/** Hue of the marker icon, in degrees on the colour wheel (0 to 360). */
	public float getHue() {
		return hue;
	}
}
