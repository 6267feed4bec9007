/*
 * Stand-in for CameraUpdateFactory of Google Maps Android API v2, old API
 * (com.google.android.gms.maps). Why: Google Play services is not served by any package registry.
 * Written from the app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Centres the camera on latLng at the given zoom level. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
