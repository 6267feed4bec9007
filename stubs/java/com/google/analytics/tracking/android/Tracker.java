/*
 * Stand-in for Tracker of Google Analytics for Android v2 (com.google.analytics.tracking.android).
 * Why: that library is not served by any package registry. No network: every hit is kept in memory,
 * in the order sent, and written to android.util.Log. Written from the app's calls only.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	static final String TAG = "Analytics";

	private final List<String> hits = new ArrayList<String>();

	Tracker() {
	}

	/** Records an event hit, e.g. "event Menu/click/map/0". */
	public void sendEvent(String category, String action, String label, Long value) {
		send("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Records an exception hit, e.g. "exception fatal=false Timeout". */
	public void sendException(String description, boolean fatal) {
		send("exception fatal=" + fatal + " " + description);
	}

	void send(String hit) {
		hits.add(hit);
		android.util.Log.i(TAG, hit);
	}

	/** The hits sent so far through this tracker, oldest first (a copy). */
	public List<String> getSentHits() {
		return new ArrayList<String>(hits);
	}
}
