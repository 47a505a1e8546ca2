package com.zalnovio.locker.manager.info;

import org.json.JSONObject;

/**
 * Search URLs are kept only if the JSON values are strings. Numbers or nested objects become null.
 */
public class SearchInfo extends InfoProvider implements ISearchInfo
{
	private final String searchUrl;
	private final String autoCompleteUrl;

	public SearchInfo(final JSONObject jsonObj)
	{
		super(jsonObj);
		final Object searchUrlValue = get("searchUrl");
		if (searchUrlValue instanceof String) {
			this.searchUrl = (String) searchUrlValue;
		} else {
			this.searchUrl = null;
		}
		
		final Object autoCompleteUrlValue = get("autoCompleteUrl");
		if (autoCompleteUrlValue instanceof String) {
			this.autoCompleteUrl = (String) autoCompleteUrlValue;
		} else {
			this.autoCompleteUrl = null;
		}

	}

	@Override
	public String getSearchUrl()
	{
		return searchUrl;
	}

	@Override
	public String getAutoCompleteUrl()
	{
		return autoCompleteUrl;
	}

}
