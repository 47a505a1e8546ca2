package com.zalnovio.locker.manager.events;

/**
 * Listeners receive the new enabled state as the only argument.
 */
public interface IOnEnabledChangedListener extends IEvent {
	void onEnabledChanged(boolean isEnabled);
}
