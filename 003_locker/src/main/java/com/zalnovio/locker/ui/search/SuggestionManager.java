package com.zalnovio.locker.ui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Keeps the added providers in the order they were added; the getters return copies.
 */
public class SuggestionManager implements ISuggestionManager {

	private final LinkedHashMap<ISuggestionProvider, SuggestionProviderParams> providers = new LinkedHashMap<ISuggestionProvider, SuggestionProviderParams>();

	@Override
	public synchronized void addProvider(ISuggestionProvider provider, SuggestionProviderParams params) {
		providers.put(provider, params);
	}

	@Override
	public synchronized void removeProvider(ISuggestionProvider provider) {
		providers.remove(provider);
	}

	@Override
	public synchronized Collection<ISuggestionProvider> getProviders() {
		return new ArrayList<ISuggestionProvider>(providers.keySet());
	}

	@Override
	public synchronized Collection<SuggestionProviderParams> getProvidersParams() {
		return new ArrayList<SuggestionProviderParams>(providers.values());
	}
}
