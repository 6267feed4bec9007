/*
 * Stand-in for SupportMapFragment of Google Maps Android API v2, old API (com.google.android.gms.maps).
 * Why: Google Play services is not served by any package registry. This stand-in renders nothing:
 * its view is an empty FrameLayout, and its GoogleMap only keeps what the app puts on it (markers,
 * circles, camera). Written from the app's calls only.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** The map area: an empty view, nothing is drawn. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** This fragment's map, made on first call and kept; it does not need the view. */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
