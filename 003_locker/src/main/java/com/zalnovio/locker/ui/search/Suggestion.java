package com.zalnovio.locker.ui.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A query with a list of items that the provider fills in place.
 */
public class Suggestion implements ISuggestion {

	private final String query;
	private final List<ISuggestionItem> suggestions = new ArrayList<ISuggestionItem>();

	public Suggestion(String query) {
		this.query = query;
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public List<ISuggestionItem> getSuggestions() {
		return suggestions;
	}
}
