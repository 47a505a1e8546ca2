package com.zalnovio.locker.manager.events;

/**
 * Receives the count of unread SMS messages after it changes.
 */
public interface IOnSmsChangeListener {
	void onSmsChange(int unreadCount);
}
