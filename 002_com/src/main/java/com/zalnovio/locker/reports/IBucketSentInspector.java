package com.zalnovio.locker.reports;

import java.util.Collection;

/**
 * Listener added through IReportManager.registerBucketSentInspector to see which actions reached
 * the server.
 */
public interface IBucketSentInspector {
	// When the bucket contents are sent to server, this callback is called.
	//
	// Important! sentBucketActions is a collection of the actual actions sent.
	// Clients cannot assume any specific type of collection.
	void inspectSentBucket(Collection<IReportAction> sentBucketActions);
}
