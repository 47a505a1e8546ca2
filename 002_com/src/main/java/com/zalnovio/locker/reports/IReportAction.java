package com.zalnovio.locker.reports;

import org.json.JSONObject;

/**
 * One reportable event, passed to IReportManager.reportAction.
 */
public interface IReportAction {
	String getAction();
	JSONObject getArgs();
	JSONObject toJSON();
	// Actions with higher number priority will be deleted first if the bucket is full.
	int getPriority();
}
