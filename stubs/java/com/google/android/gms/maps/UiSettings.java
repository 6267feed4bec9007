/*
 * Stand-in for UiSettings of Google Maps Android API v2, old API (com.google.android.gms.maps).
 * Why: Google Play services is not served by any package registry. It keeps the settings the app
 * makes; nothing is drawn. Written from the app's calls only.
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
