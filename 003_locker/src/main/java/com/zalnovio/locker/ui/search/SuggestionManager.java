package com.zalnovio.locker.ui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Keeps the providers added at run time, in their order; the getters return copies.
 */
public class SuggestionManager implements ISuggestionManager {

	private final LinkedHashMap<ISuggestionProvider, SuggestionProviderParams> providers = new LinkedHashMap<ISuggestionProvider, SuggestionProviderParams>();

	@Override
	public synchronized Collection<ISuggestionProvider> getProviders() {
		return new ArrayList<ISuggestionProvider>(providers.keySet());
	}

	@Override
	public synchronized Collection<SuggestionProviderParams> getProvidersParams() {
		return new ArrayList<SuggestionProviderParams>(providers.values());
	}
}
