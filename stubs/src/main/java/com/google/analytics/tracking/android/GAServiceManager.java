package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics dispatcher: it records the dispatch period and counts the dispatch
 * requests, and sends nothing.
 */
public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();
	public int dispatchPeriod = 1800;
	public int dispatches;

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	public synchronized void dispatch() {
		dispatches++;
	}
}
