/*
 * Stand-in for Marker of Google Maps Android API v2, old API (com.google.android.gms.maps.model).
 * Why: Google Play services is not served by any package registry. A marker GoogleMap keeps; it is
 * not drawn. Written from the app's calls only (getIcon is the stand-in's, for tests).
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The icon given in the options, null for the default one. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
