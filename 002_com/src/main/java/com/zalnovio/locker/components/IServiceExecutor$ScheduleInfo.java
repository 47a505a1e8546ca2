/*
 * Pairs a URL with the IScheduler level at which it is scheduled.
 */
package com.zalnovio.locker.components;

import java.net.URL;

public interface IServiceExecutor$ScheduleInfo{
		public URL getUrl();
		public IScheduler$Level getSchedule();
	}
