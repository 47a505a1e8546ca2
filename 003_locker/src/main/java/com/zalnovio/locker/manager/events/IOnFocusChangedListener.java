package com.zalnovio.locker.manager.events;

import android.view.Window;

/**
 * Notified when the lock window gains or loses focus.
 */
public interface IOnFocusChangedListener extends IEvent {
	void onFocusChanged(Window window, boolean hasFocus);
}
