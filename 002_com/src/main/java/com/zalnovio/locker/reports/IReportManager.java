/*
 * Contract for collecting reported actions into a bucket that can be flushed, with inspectors that
 * watch each reported action and each bucket that is sent.
 */
package com.zalnovio.locker.reports;

public interface IReportManager {
	String PREF_FIRST_RUN_TIMESTAMP = "firstRunTimestamp";
	String PREF_REPORT = "report";
	String PREF_REPORT_BUCKET = "reportBucket";
	
	void registerReportInspector(IReportInspector inspector);
	void unregisterReportInspector(IReportInspector inspector);
	
	void registerBucketSentInspector(IBucketSentInspector inspector);
	void unregisterBucketSentInspector(IBucketSentInspector inspector);
	
	void reportAction(IReportAction action);

	/**
	 * Sends the current bucket now and starts a new one.
	 */
	void flush();
}
