/*
 * Stand-in for Log of Google Analytics for Android v2 (com.google.analytics.tracking.android), the
 * library's own logger. Why: that library is not served by any package registry. It writes to
 * android.util.Log. Written from the app's calls only.
 */
package com.google.analytics.tracking.android;

public class Log {

	public static void e(String msg) {
		android.util.Log.e(Tracker.TAG, msg);
	}
}
