package com.zalnovio.locker.manager.events;

/**
 * Notified when the lock activity is on screen.
 */
public interface IOnDisplayLockerListener extends IEvent {
	void OnDisplayLocker();
}
