package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.manager.IPreferencesManager.Level;

/**
 * Reports which preference key changed and at which level.
 */
public interface IOnPreferenceChangedListener extends IEvent
{
	void onChange(final Level level, final String key);
}
