/*
 * Holds the search and auto-complete URL strings taken from its JSON definition.
 */
package com.zalnovio.locker.components.info;

import org.json.JSONObject;

public class SearchInfo extends InfoProvider implements ISearchInfo {
	
	final static String SEARCH_KEY = "searchUrl";
	final static String AUTO_COMPLETE_KEY = "autoCompleteUrl";

	private final String mSearchUrl;
	private final String mAutoCompleteUrl;
	
	public SearchInfo(JSONObject object) {
		super(object);
		// A missing section or a non-string value leaves the URL null, since get already returns
		// null for a null definition.
		Object obj = get(SEARCH_KEY);
		mSearchUrl = obj instanceof String ? (String) obj : null;

		obj = get(AUTO_COMPLETE_KEY);
		mAutoCompleteUrl = obj instanceof String ? (String) obj : null;
	}

	@Override
	public String getSearchUrl() {
		return mSearchUrl;
	}

	@Override
	public String getAutoCompleteUrl() {
		return mAutoCompleteUrl;
	}

}
