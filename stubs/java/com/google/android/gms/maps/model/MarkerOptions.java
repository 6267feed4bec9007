/*
 * Stand-in for MarkerOptions of Google Maps Android API v2, old API
 * (com.google.android.gms.maps.model). Why: Google Play services is not served by any package
 * registry. Builder of the values GoogleMap.addMarker gives the new Marker. Written from the app's
 * calls only.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
