package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics tracker: it records each event it is given in {@link #events}, as
 * {category, action, label, value}, and sends nothing.
 */
public class Tracker {

	public final String trackingId;
	public final List<String[]> events = new ArrayList<String[]>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void trackEvent(String category, String action, String label, Long value) {
		events.add(new String[] { category, action, label, String.valueOf(value) });
	}
}
