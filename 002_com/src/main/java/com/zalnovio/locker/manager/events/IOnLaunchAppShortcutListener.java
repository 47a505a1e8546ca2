package com.zalnovio.locker.manager.events;

/**
 * Notified when an app shortcut is launched.
 */
public interface IOnLaunchAppShortcutListener
{
	void onLaunchAppShortcut();
}
