package com.zalnovio.locker.manager;

import com.zalnovio.locker.manager.events.IEvent;

/**
 * Keeps listeners by the event interface they implement, and runs an executor on each when the
 * event fires. recalls is the number of times a listener is called, or -1 for every time.
 */
public interface IEventManager {

	<T extends IEvent> void addEvent(Class<T> type, T listener, int recalls);

	<T extends IEvent> void removeEvent(Class<T> type, T listener);

	<T extends IEvent> void fireEvent(Class<T> type, Executor<T> executor);

	/**
	 * Runs one listener of a fired event.
	 */
	interface Executor<T> {
		void Execute(T event);
	}
}
