package com.zalnovio.locker.components.info;

import java.util.Collection;

/**
 * Root of the settings tree, with typed access to its theme, search and trigger children.
 */
public interface IAppSettings extends IInfoProvider
{
	Collection getReportTriggers();
	IThemeSettingsInfo getThemeInfo();
	ISearchInfo getSearchInfo();

	IBundleInfo getBundleInfo();
}
