package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.manager.info.IAppSettings;

/**
 * Notified when the app settings object is replaced.
 */
public interface IOnInfoChangedListener
{
	public void onChange(final IAppSettings settings);
}
