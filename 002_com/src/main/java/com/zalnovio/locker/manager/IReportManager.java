/*
 * Accepts report actions, flushes them, and registers or unregisters inspectors; the constants
 * name preference keys for the report bucket, report and first-run timestamp.
 */
package com.zalnovio.locker.manager;

public interface IReportManager {
	
	static final String PREF_REPORT_BUCKET = "reportBucket";
	static final String PREF_REPORT = "report";
	static final String PREF_FIRST_RUN_TIMESTAMP = "firstRunTimestamp";
	
	void reportAction(IReportAction action);

	void flush();

	void registerReportInspector(IReportInspector inspector);

	void unregisterReportInspector(IReportInspector inspector);

}
