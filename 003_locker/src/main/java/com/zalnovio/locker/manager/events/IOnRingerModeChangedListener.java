package com.zalnovio.locker.manager.events;

/**
 * Carries no arguments, so listeners read the current ringer mode themselves.
 */
public interface IOnRingerModeChangedListener extends IEvent {
	void onModeChanged();
}
