package com.zalnovio.locker.manager.info;

/**
 * Search endpoints. Each is null unless the JSON holds a string.
 */
public interface ISearchInfo extends IInfoProvider
{
	String getSearchUrl();
	String getAutoCompleteUrl();
}
