package com.zalnovio.locker.ui.search;

import com.zalnovio.locker.components.ICallback;

import java.util.UUID;

/**
 * Looks up suggestions for a term asynchronously; the returned token cancels the request.
 */
public interface ISuggestionProvider {
	UUID getSuggestions(String term, ICallback<ISuggestion, Exception> callback, long timeout, int maxItems);

	void cancelRequest(UUID token);
}
