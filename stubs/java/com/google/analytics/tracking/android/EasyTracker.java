/*
 * Stand-in for EasyTracker of Google Analytics for Android v2 (com.google.analytics.tracking.android).
 * Why: that library is not served by any package registry. This stand-in sends nothing over the
 * network: it binds one Tracker to the application context, which keeps the hits in memory and
 * writes them to android.util.Log. Written from the app's calls only.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	private Context context;
	private Tracker tracker;
	/** Start time of each activity between activityStart and activityStop, by class name. */
	private final Map<String, Long> started = new HashMap<String, Long>();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return instance;
	}

	/**
	 * Binds the tracker to this context. Setting the same context again keeps the tracker and what
	 * it has recorded; a new context (a new application) gets a new tracker.
	 */
	public void setContext(Context ctx) {
		if (ctx != context) {
			context = ctx;
			tracker = new Tracker();
		}
	}

	/** The tracker bound by setContext, null until a context is set. */
	public static Tracker getTracker() {
		return instance.tracker;
	}

	/** Marks the screen as visible from now; activityStop reports how long it stayed. */
	public void activityStart(Activity activity) {
		setContext(activity.getApplicationContext());
		String name = activity.getClass().getName();
		started.put(name, SystemClock.elapsedRealtime());
		tracker.send("screen start " + name);
	}

	public void activityStop(Activity activity) {
		setContext(activity.getApplicationContext());
		String name = activity.getClass().getName();
		Long start = started.remove(name);
		if (start != null) {
			tracker.send("screen stop " + name + " visible=" + (SystemClock.elapsedRealtime() - start) + "ms");
		} else {
			tracker.send("screen stop " + name);
		}
	}
}
