package com.zalnovio.locker.manager;

import com.zalnovio.locker.components.ICallback;

import java.util.UUID;

/**
 * An interface that allows components to be invoked by the scheduler. It can either work by direct invocation of callbacks
 * or by sending an intent which can wake up the device from sleep.
 */
public interface IScheduler {
	/**
	 * Execution level,  using QL's system allows executions without waking the phone
	 */
	enum Level {Critical, General, No_Schedule }

	/**
	 * Schedules an execution of some sort of object at a specific time by direct invocation
	 *
	 * @param executionLevel - requested level of importance of execution
	 * @param executionTime - the time at which the execution should occur
	 * @param onDoneData - optional data to pass at the end of execution
	 * @param onExecuteCallback - a callback that is called on time that includes the requested OnDoneData
	 * @return A scheduled execution identifier
	 */
	public UUID schedule(Level executionLevel, long executionTime, Object onDoneData, ICallback<Object,Exception> onExecuteCallback);
	/**
	 * Schedules an execution of some sort of object at a specific time by direct invocation
	 *
	 * @param executionLevel - requested level of importance of execution
	 * @param executionTime - the time at which the execution should occur
	 * @param onDoneData - optional data to pass at the end of execution
	 * @param actionContext - a context to use when invoking the executor's action
	 * @param onExecuteCallback - a callback that is called on time that includes the requested OnDoneData
	 * @return A scheduled execution identifier
	 */
	public UUID schedule(Level executionLevel, long executionTime, Object onDoneData, String actionContext, ICallback<Object,Exception> onExecuteCallback);

	/**
	 * Cancels a specific scheduled execution
	 * @param id A scheduled execution identifier that was returned by {@link #schedule(com.zalnovio.locker.manager.IScheduler.Level, long, Object, ICallback) schedule}
	 */
	public void cancel(UUID id);
}
