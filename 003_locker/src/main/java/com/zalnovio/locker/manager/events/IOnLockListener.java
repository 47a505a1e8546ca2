package com.zalnovio.locker.manager.events;

/**
 * Notified when the lock screen is shown.
 */
public interface IOnLockListener extends IEvent {
	void onLock();
}
