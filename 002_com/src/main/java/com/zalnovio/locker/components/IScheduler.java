/*
 * Schedules a callback after a delay at a given level; the returned UUID cancels it.
 */
package com.zalnovio.locker.components;

import java.util.UUID;

public interface IScheduler {
	UUID schedule(IScheduler$Level level,long delay,Object state,ICallback callback);
	void cancel(UUID id);

}
