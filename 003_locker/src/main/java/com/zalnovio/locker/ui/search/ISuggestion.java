package com.zalnovio.locker.ui.search;

import java.util.List;

/**
 * The answer to one suggestion request: the query it was made for and the items found for it.
 */
public interface ISuggestion {
	String getQuery();

	List<ISuggestionItem> getSuggestions();
}
