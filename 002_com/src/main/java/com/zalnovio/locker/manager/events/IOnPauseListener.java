package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.manager.ILockerManager;

/**
 * Notified when the locker pauses, with the manager that paused.
 */
public interface IOnPauseListener extends IEvent
{
	void onPause(ILockerManager lockerManager);
}
