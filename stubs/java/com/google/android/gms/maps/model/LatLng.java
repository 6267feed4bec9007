/*
 * Stand-in for LatLng of Google Maps Android API v2, old API (com.google.android.gms.maps.model).
 * Why: Google Play services is not served by any package registry. A point in degrees. Written from
 * the app's calls only.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "LatLng(" + latitude + "," + longitude + ")";
	}
}
