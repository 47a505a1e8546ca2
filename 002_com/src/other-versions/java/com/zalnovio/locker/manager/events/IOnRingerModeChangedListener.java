package com.zalnovio.locker.manager.events;

/**
 * Receives the new ringer mode after it changes.
 */
public interface IOnRingerModeChangedListener {
	void onModeChanged(int mode);
}
