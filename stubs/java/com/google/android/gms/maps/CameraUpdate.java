/*
 * Stand-in for CameraUpdate of Google Maps Android API v2, old API (com.google.android.gms.maps).
 * Why: Google Play services is not served by any package registry. It holds the camera target and
 * zoom that GoogleMap.moveCamera/animateCamera apply. Written from the app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
