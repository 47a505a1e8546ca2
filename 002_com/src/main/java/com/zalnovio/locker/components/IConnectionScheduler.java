package com.zalnovio.locker.components;

/**
 * ConnectionScheduler also reports an error right away while offline, before it queues the
 * callback.
 */
public interface IConnectionScheduler { 
	/**
	 * Schedules a callback to be executed once connectivity changes to connect
	 * In case the device is currently online the callback is called immediately
	 * @param callback 
	 */
	void schedule(ICallback callback);
	
	
}
