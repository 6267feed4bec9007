/*
 * Stand-in for BitmapDescriptorFactory of Google Maps Android API v2, old API
 * (com.google.android.gms.maps.model). Why: Google Play services is not served by any package
 * registry. Hues are degrees on the colour wheel. Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_GREEN = 120f;
	public static final float HUE_AZURE = 210f;

	private BitmapDescriptorFactory() {
	}

	/** The default marker icon, tinted with the given hue. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
