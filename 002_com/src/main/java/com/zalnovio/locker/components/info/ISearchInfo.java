package com.zalnovio.locker.components.info;

/**
 * Search endpoints. Each is null unless the JSON holds a string.
 */
public interface ISearchInfo extends IInfoProvider
{
	String getSearchUrl();
	String getAutoCompleteUrl();
}
