/*
 * Stand-in for GoogleMap of Google Maps Android API v2, old API (com.google.android.gms.maps).
 * Why: Google Play services is not served by any package registry. This stand-in draws nothing: it
 * keeps the markers, circles, camera and listeners the app sets, so that tests can read them, and
 * it lets a test tap a marker and its info window as a user would. Written from the app's calls
 * only; the getters and tap methods below the app's methods belong to the stand-in.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	/** Supplies the view of a marker's info window: the whole window, or else only its contents. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private LatLng cameraTarget;
	private float cameraZoom;
	/** The marker whose info window is open, null when none is. */
	private Marker infoWindowMarker;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	/** Removes every marker and circle, and closes the open info window. */
	public void clear() {
		markers.clear();
		circles.clear();
		infoWindowMarker = null;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	/** Nothing is drawn, so the camera lands at once where an animation would end. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The map keeps one listener: a new one replaces the previous. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	// ---- Stand-in only: what a renderer would show, and the user's taps ----

	/** Markers on the map, in the order added (a copy). */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Circles on the map, in the order added (a copy). */
	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	/** Where the camera was last moved, null until the app moves it. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** The zoom the camera was last moved to, 0 until the app moves it. */
	public float getCameraZoom() {
		return cameraZoom;
	}

	/**
	 * The user taps a marker: its info window opens. Returns the window's view as the app's adapter
	 * builds it (getInfoWindow, or getInfoContents when that returns null); null when no adapter is
	 * set, since the stand-in draws no default window.
	 */
	public View tapMarker(Marker marker) {
		infoWindowMarker = marker;
		if (infoWindowAdapter == null) {
			return null;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		return window;
	}

	/**
	 * The user taps the open info window (opened by tapMarker): the app's listener gets its marker.
	 * Nothing happens when no window is open or no listener is set.
	 */
	public void tapInfoWindow() {
		if (infoWindowMarker != null && onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}
}
