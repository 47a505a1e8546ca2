package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.manager.ILockerManager;

/**
 * Notified when the locker resumes, with the manager that resumed.
 */
public interface IOnResumeListener extends IEvent
{
	void onResume(final ILockerManager lockerManager);
}
