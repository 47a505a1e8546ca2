package com.zalnovio.locker.manager.events;

/**
 * Indicates an onBuilt event
 *
 */
public interface IOnComponentBuiltListener extends IEvent {
	/**
	 *
	 * @param component Component built
	 * @return True to allow the event to keep propagating through the hierarchy
	 */
	boolean onComponentBuilt(Object component);
}
