package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the Google Analytics v2 library, which no registry serves: it hands out one
 * recording Tracker per tracking id and sends nothing.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();
	public boolean debug;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null)
			trackers.put(trackingId, tracker = new Tracker(trackingId));
		return tracker;
	}
}
