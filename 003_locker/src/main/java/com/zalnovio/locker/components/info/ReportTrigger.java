/*
 * Reads a report trigger's threshold, timeout and maximum action count from its JSON definition.
 * Each missing value reads as 0 through the opt getters, and the definition must not be null.
 */
package com.zalnovio.locker.components.info;

import org.json.JSONObject;

public class ReportTrigger extends InfoProvider implements IReportTrigger {

	private final long threshold;
	private final long timeout;
	private final int actions;

	protected ReportTrigger(JSONObject definition) {
		super(definition);
		threshold = definition.optLong("threshold");
		timeout = definition.optLong("timeout");
		actions = definition.optInt("actions");
	}

	@Override
	public long getThreshold() {
		return threshold;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}

	@Override
	public int getMaxActions() {
		return actions;
	}

}
