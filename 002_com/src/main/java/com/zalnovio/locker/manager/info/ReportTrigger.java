package com.zalnovio.locker.manager.info;

import org.json.JSONObject;

/**
 * Report trigger limits parsed once from JSON. Missing or non-numeric fields read as 0.
 */
public class ReportTrigger extends InfoProvider implements IReportTrigger
{
	private final long threshold;
	private final long timeout;
	private final int maxActions;

	protected ReportTrigger(final JSONObject jsonObj)
	{
		super(jsonObj);
		threshold = jsonObj.optLong("threshold");
		timeout = jsonObj.optLong("timeout");
		// The JSON key is "actions", not "maxActions".
		maxActions = jsonObj.optInt("actions");
	}

	@Override
	public long getThreshold()
	{
		return threshold;
	}

	@Override
	public long getTimeout()
	{
		return timeout;
	}

	@Override
	public int getMaxActions()
	{
		return maxActions;
	}

}
