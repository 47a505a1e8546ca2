package com.zalnovio.locker.manager.events;

/**
 * Indicates an onBuilt event
 *
 */
public interface IOnComponentBuiltListener extends IEvent {
	/**
	 *
	 * @param component Component built
	 */
	void onComponentBuilt(Object component);
}
