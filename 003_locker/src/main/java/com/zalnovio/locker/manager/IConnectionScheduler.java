/*
 * Contract for handing a callback, typed with Object and Exception, to a scheduler.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.components.ICallback;

public interface IConnectionScheduler
{
	void schedule(ICallback<Object, Exception> callback);
}
