package com.zalnovio.locker.manager.events;

/**
 * Notified when the lock screen is being hidden.
 */
public interface IOnDismissListener extends IEvent {
	void onDismiss();
}
