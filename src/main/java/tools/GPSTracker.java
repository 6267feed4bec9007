/*
 * Takes a single snapshot of the device position in the constructor, from the last fix that each
 * enabled provider already holds, and exposes it through getters. Nothing updates it afterwards,
 * so a fresh reading needs a new instance.
 */
package tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device position once, without waiting: the most recent last known fix of the GPS and
 * network providers that are enabled. No updates are requested.
 */
public class GPSTracker {

	/**
	 * Stays false when no provider is enabled, when neither provider has a fix, or when location
	 * permission is refused. Latitude and longitude then stay 0.
	 */
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// The order of the providers does not matter, because the fix with the later time
			// wins.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					Location last = locationManager.getLastKnownLocation(provider);
					// Keeps the newest fix of the two providers
					if (last != null && (location == null || last.getTime() > location.getTime()))
						location = last;
				}
			}
		} catch (SecurityException e) {
			// Permission de localisation refusée : pas de position
			e.printStackTrace();
		}
		if (location != null) {
			canGetLocation = true;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	/** true when an enabled provider (GPS or network) has a known position. */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
