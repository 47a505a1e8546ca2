package com.zalnovio.locker.ui.search;

import java.util.Collection;

/**
 * Holds suggestion providers added at run time, each with its merge parameters, for the
 * aggregated provider to query along with its own.
 */
public interface ISuggestionManager {

	/**
	 * How a provider's items are merged: mOrder places them, mMaxAggregated caps them when other
	 * providers also have items, mMaxSingle when they are alone.
	 */
	class SuggestionProviderParams {
		public int mOrder;
		public int mMaxAggregated;
		public int mMaxSingle;
	}

	Collection<ISuggestionProvider> getProviders();

	/**
	 * In the same order as getProviders, one entry per provider.
	 */
	Collection<SuggestionProviderParams> getProvidersParams();
}
