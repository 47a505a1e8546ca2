package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.components.info.IAppSettings;

/**
 * Notified when the app settings object is replaced.
 */
public interface IOnInfoChangedListener extends IEvent
{
	public void onChange(final IAppSettings settings);
}
