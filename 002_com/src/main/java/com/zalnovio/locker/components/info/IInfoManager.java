package com.zalnovio.locker.components.info;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.components.ILazyLoader;

/**
 * Settings are loaded lazily. Reads fail until loading has finished.
 */
public interface IInfoManager extends ILazyLoader
{
	/**
	 * Throws if the settings have not finished loading, or if loading failed.
	 */
	IAppSettings getSettings() throws InvalidStateException;
}
