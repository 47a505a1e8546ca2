package com.zalnovio.locker.reports;

/**
 * Added through IReportManager.registerReportInspector; sees each action passed to reportAction.
 */
public interface IReportInspector {
	// This will be called synchronously, immediately after you call IReportManager.reportAction
	void inspect(IReportAction action);
}
