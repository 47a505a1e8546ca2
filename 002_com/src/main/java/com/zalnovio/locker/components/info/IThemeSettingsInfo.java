package com.zalnovio.locker.components.info;

import java.util.UUID;

/**
 * Theme identity and version. The id may be null.
 */
public interface IThemeSettingsInfo extends IInfoProvider
{
	UUID getId();
	double getVersion();
}
