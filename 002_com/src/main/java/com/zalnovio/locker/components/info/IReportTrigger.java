package com.zalnovio.locker.components.info;

/**
 * Report trigger read from JSON. Each field is 0 when its key is missing or not numeric.
 */
public interface IReportTrigger extends IInfoProvider
{
	long getThreshold();
	long getTimeout();
	int getMaxActions();
}
