/*
 * Sends a search term to every enabled configured suggestion provider, plus any providers
 * registered with the suggestion manager, and merges their results into one list ordered by
 * provider. Each call creates a Request that records each sub-request's token and schedules a
 * timeout. The Request is stored under its id in validTokens, so cancelRequest can cancel every
 * sub-request. Each response re-merges all results received so far and is delivered to the caller,
 * so one term can produce several callbacks; an expired timeout reports a TimeoutException.
 */
package com.zalnovio.locker.ui.search;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AggregatedSuggestionProvider extends Initializable implements ISuggestionProvider {

	class Provider {
		public ISuggestionProvider Provider;
		ISuggestionManager.SuggestionProviderParams params;
		public String enabled_key;

        /**
         * A provider without an enableKey is always enabled; otherwise the shared boolean setting
         * decides, defaulting to true when unset.
         */
        public boolean isEnabled() {
            return enabled_key != null ? preferencesManager.getBooleanSetting(IPreferencesManager.Level.SHARED, enabled_key, true) : true;

        }
    }

	private final List<Provider> mProviders = new ArrayList<Provider>();

    final IScheduler scheduler = ServiceLocator.getService(IScheduler.class);
    final IPreferencesManager preferencesManager = ServiceLocator.getService(IPreferencesManager.class);

    private final HashMap<UUID, Request> validTokens = new HashMap<UUID, Request>();
    private final Object locker = new Object();

    @Override
	protected void onInitComplete() {
		super.onInitComplete();
		JSONArray jProviders = getArgs().optJSONArray("providers");
		IBuilder builder = getManager().getBuilder();
		if (jProviders != null){
			for(int i = 0; i < jProviders.length(); i++){
				JSONObject jProvider = jProviders.optJSONObject(i);
				if (jProvider != null){
					Provider p = new Provider();
					p.params = new ISuggestionManager.SuggestionProviderParams();
					// mOrder is the entry's index in "providers", counting skipped entries, and
					// decides where its items appear in the merged list.
					p.params.mOrder = i;
                    p.enabled_key = jProvider.optString("enableKey", null);
					p.Provider = builder.Build(ComponentDefinition.create(jProvider, getTheme()), getTheme());
					if (p.Provider != null){
                        // Both limits default to 5: mMaxAggregated applies when more than one
                        // provider has returned items, mMaxSingle when only one has.
                        p.params.mMaxAggregated = jProvider.optInt("maxAggregated", 5);
                        p.params.mMaxSingle = jProvider.optInt("maxSingle", 5);
						mProviders.add(p);
					}
				}
			}
		}
	}

	/**
	 * Also passed to the scheduler as the timeout callback: callback runs when the timeout fires,
	 * and error cancels everything.
	 */
	class Request implements ICallback<Object, Exception>{
		ICallback<ISuggestion, Exception> mCallback;
		public UUID id = UUID.randomUUID();
        public UUID timeoutId;
        boolean mFinished;
		private final HashMap<Provider, UUID> mRequestProviders = new HashMap<Provider, UUID>();

		Request(String term, ICallback<ISuggestion, Exception> callback, long timeout, int maxItems){
			mCallback = callback;
			AggregatedSuggestion suggestion = new AggregatedSuggestion(term, maxItems);

			// All providers share one AggregatedSuggestion, so each response is merged with the
			// others.
			for(Provider provider : mProviders){
			    if(provider.isEnabled()) {
                    executeRequest(provider, suggestion, term, callback, timeout, maxItems);
                }
			}
            ISuggestionManager suggestionMgr = ServiceLocator.getService(ISuggestionManager.class);
            Collection<ISuggestionProvider> customProviders = suggestionMgr.getProviders();
            // Registered providers are paired with getProvidersParams in iteration order, so the
            // params collection must have at least as many entries; their mOrder places them among
            // the configured providers.
            if (customProviders.size() > 0){
                Iterator<ISuggestionManager.SuggestionProviderParams> paramsIterator = suggestionMgr.getProvidersParams().iterator();
                for(ISuggestionProvider suggestionProvider : customProviders){
                    Provider provider = new Provider();
                    provider.Provider = suggestionProvider;
                    provider.params = paramsIterator.next();
                    executeRequest(provider, suggestion, term, callback, timeout, maxItems);
                }
            }
				// Providers may answer synchronously inside getSuggestions, leaving mFinished
				// already set; in that case the timeout just scheduled is cancelled at once.
				timeoutId = scheduler.schedule(IScheduler.Level.General, timeout, null, "AggregatedSuggestionProvider", this);
				if (mFinished) {
					scheduler.cancel(timeoutId);
				}
		}

		void executeRequest(final Provider provider, final AggregatedSuggestion suggestion, String term,
                            final ICallback<ISuggestion, Exception> callback, long timeout, int maxItems) {
			// Each provider is asked for min(maxItems, max(mMaxAggregated, mMaxSingle)) items; for
			// example, maxItems 10 with limits 5 and 8 asks for 8.
			mRequestProviders.put(provider, provider.Provider.getSuggestions(term, new ICallback<ISuggestion, Exception>(){

				@Override
				public void callback(ISuggestion value) {
					// A provider's newest response replaces its earlier one, and the full merged
					// suggestion is sent to the caller on every response.
					suggestion.setSuggestions(provider, value);
					callback.callback(suggestion);
					// finish runs on the first response from any provider, which cancels the
					// timeout and drops the token; later responses still arrive, but cancelRequest
					// no longer finds the request.
					finish();
				}

				@Override
				public void error(Exception exception) {
					callback.error(exception);

				}
			}, timeout, Math.min(maxItems, Math.max(provider.params.mMaxAggregated, provider.params.mMaxSingle))));
		}

		/**
		 * Cancels every recorded sub-request by its own token, then finishes.
		 */
		public void cancel() {
			for(Map.Entry<Provider, UUID> provider : mRequestProviders.entrySet()){
				provider.getKey().Provider.cancelRequest(provider.getValue());
			}
			finish();
		}

		void finish(){
            mFinished = true;
            scheduler.cancel(timeoutId);
			validTokens.remove(id);
		}

		/**
		 * Runs when the timeout fires: it drops the token and reports a TimeoutException, but does
		 * not cancel the sub-requests.
		 */
		@Override
		public void callback(Object value) {
			validTokens.remove(id);
			if (mCallback != null){
				mCallback.error(new TimeoutException("The timeout for this request has expired"));
			}
		}

		/**
		 * A scheduler error cancels all sub-requests before the error is forwarded.
		 */
		@Override
		public void error(Exception exception) {
			cancel();
			if (mCallback != null){
				mCallback.error(exception);
			}
		}
	}


    class AggregatedSuggestion implements ISuggestion {

	    private final String query;

	    private final int maxItems;

		private final HashMap<Provider, ISuggestion> providers = new HashMap<Provider, ISuggestion>();

		/**
		 * Stores this provider's result, then rebuilds the whole list: providers are sorted by
		 * mOrder, and each contributes up to mMaxAggregated items if more than one provider has
		 * non-empty results, else up to mMaxSingle, with the total capped at maxItems. Example:
		 * maxItems 6, order 0 with 4 items, order 1 with 5, aggregated limits 3: the result is 3
		 * items from the first, then 3 from the second.
		 */
		public void setSuggestions(Provider provider, ISuggestion suggestion) {
			providers.put(provider, suggestion);
            int iCount = 0;
            for(ISuggestion current : providers.values()){
                if (current != null && current.getSuggestions().size() > 0){
                    iCount++;
                }
            }
			List<Provider> sortedProviders = new ArrayList<Provider>(providers.keySet());
			Collections.sort(sortedProviders, new Comparator<Provider>() {
				@Override
				public int compare(Provider provider, Provider other) {
					// Subtraction is enough here because orders are small indices.
					return provider.params.mOrder - other.params.mOrder;
				}
			});
            ArrayList<ISuggestionItem> suggestionItems = new ArrayList<ISuggestionItem>();
			for(Provider p : sortedProviders){
                if (suggestionItems.size() < maxItems){
                    ISuggestion sug = providers.get(p);
                    if (sug != null){
                        List<ISuggestionItem> items = sug.getSuggestions();
                        int mItems = Math.min(items.size(), iCount > 1 ? p.params.mMaxAggregated : p.params.mMaxSingle);
                        for(int i = 0; i < mItems; i++){
                            if (suggestionItems.size() < maxItems){
                                suggestionItems.add(items.get(i));
                            }
                        }
                    }
                }
			}
            // A new list is assigned each time, so a list handed out earlier is not changed by
            // later merges.
            suggestions = suggestionItems;
		}

		List<ISuggestionItem> suggestions = new ArrayList<ISuggestionItem>();

		AggregatedSuggestion(String query, int maxItems){
			this.query = query;
			this.maxItems = maxItems;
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

	@Override
	public UUID getSuggestions(String term, ICallback<ISuggestion, Exception> callback, long timeout, int maxItems) {
		Request request = new Request(term, callback, timeout, maxItems);
        synchronized (locker) {
            if (!request.mFinished) {
                validTokens.put(request.id, request);
            }
        }
		return request.id;
	}

	@Override
	public void cancelRequest(UUID token) {
		synchronized (locker){
			Request request = validTokens.get(token);
			if (request != null){
				request.cancel();
			}
		}
	}
}
