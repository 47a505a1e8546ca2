package com.zalnovio.locker.manager.events;

/**
 * Notified once the screen has been unlocked.
 */
public interface IOnUnlockListener extends IEvent {
	public void onUnlock();
}
