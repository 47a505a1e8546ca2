/*
 * Fetches web autocomplete suggestions from a URL template, taken from the app's search settings
 * or, failing those, from the service map's AUTO_COMPLETE entry. Each getSuggestions call
 * registers a Request under a random UUID in validTokens and schedules a timeout. Download
 * completion, download error, timeout and cancelRequest each remove that token, and complete and
 * the timeout callback drop any outcome whose token is already gone. All access to validTokens is
 * guarded by locker. Items built from a response reuse the image and action read from the
 * component arguments in onInitComplete.
 */
package com.zalnovio.locker.ui.search.web;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.components.info.IAppSettings;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.components.info.ISearchInfo;
import com.zalnovio.locker.helpers.TextTemplate;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IDownloadManager;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.IServiceMap;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.search.ISuggestion;
import com.zalnovio.locker.ui.search.ISuggestionProvider;
import com.zalnovio.locker.ui.search.Suggestion;
import com.zalnovio.locker.ui.widgets.IAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConduitSearchSuggestionProvider extends Initializable implements IOnInfoChangedListener, IDisposable, ISuggestionProvider {

	final IInfoManager infoManager;
	final IScheduler scheduler;
	final IDownloadManager downloader;
	
	private Drawable resultImage;
	private IAction action;
	private TextTemplate suggestionUrl;
	
	private final HashMap<UUID, Request> validTokens = new HashMap<UUID, Request>();
	private final Object locker = new Object();
	
	public ConduitSearchSuggestionProvider() {
		this.infoManager = ServiceLocator.getService(IInfoManager.class);
		this.scheduler = ServiceLocator.getService(IScheduler.class);
		this.downloader = ServiceLocator.getService(IDownloadManager.class);
		
		// The URL is first set once the info manager reports ready; a false ready state leaves it
		// unset.
		infoManager.registerReadyCallback(new ICallback<Boolean, Exception>() {
			@Override
			public void callback(Boolean isReady) {
				if(isReady) {
					try {
						updateSuggestionUrl(infoManager.getSettings());
					} catch (InvalidStateException e) {
						Logger.log(Logger.LogLevel.ERROR, e);
					}
				}
			}
			@Override
			public void error(Exception e) {}
		});
		// Subscribes to settings changes so the URL follows later updates; dispose removes this
		// subscription.
		ServiceLocator.getService(IEventManager.class).addEvent(IOnInfoChangedListener.class, this, -1);
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		resultImage = ComponentBase.getDrawable(getArgs(), "result", getContext(), getTheme(), null);	
		IBuilder builder = getManager().getBuilder();
		
		JSONObject action = getArgs().optJSONObject("action");
		this.action = (IAction)ComponentDefinition.build(action, builder, getTheme());
	}
	
	void updateSuggestionUrl(IAppSettings settings) {
		if(settings != null) {
			ISearchInfo info = settings.getSearchInfo();
			
			if(info != null && info.getAutoCompleteUrl() != null) {
				suggestionUrl = new TextTemplate("AutoComplete", info.getAutoCompleteUrl());
			} else if(suggestionUrl == null) { //default
				IServiceMap serviceMap = ServiceLocator.getService(IServiceMap.class);
				// If the service map is not ready, the URL stays null and getSuggestions fails at
				// once until a later settings change sets it.
				if(serviceMap.getReadyState() == ILazyLoader.ReadyState.Ready) {
					try {
						IServiceMap.ServiceUrl url = serviceMap.getServiceUrl("AUTO_COMPLETE", null);
						if(url != null && url.url != null) {
							suggestionUrl = new TextTemplate("AutoComplete", url.url.toString());
						}
					} catch(Exception e) {
						Logger.log(Logger.LogLevel.ERROR, e);
					}
				}
			}
		}
	}
	
	@Override
	public void onChange(IAppSettings settings) {
		updateSuggestionUrl(settings);
	}
	
	@Override
	public void dispose() {
		ServiceLocator.getService(IEventManager.class).removeEvent(IOnInfoChangedListener.class, this);
	}
		
	@Override
	public UUID getSuggestions(final String query, ICallback<ISuggestion, Exception> callback, long timeout, final int maxItems) {
		UUID uuid = null;
		// Without a URL, no request or timeout is created; the callback gets an error and the
		// caller gets a null id.
		if(suggestionUrl == null) {
			if(callback != null) {
				callback.error(new IllegalStateException("AutoComplete url has not been set"));
			}
			return uuid;
		}
		
		uuid = UUID.randomUUID();
		final Request request = new Request(uuid, timeout, callback);
		// The token is stored before the download starts, so even an immediate response finds its
		// request still valid.
		synchronized(locker) {
			validTokens.put(uuid, request);
		}
		
		JSONObject params = new JSONObject();
		try {
			params.put("term", query);
			params.put("maxItems", maxItems);
			
			// The template is filled from the params object, here holding the query term and
			// maxItems.
			URL autoCompleteUrl = new URL(suggestionUrl.getCommand(params));
			IDownloadManager.RequestInfo requestInfo = new IDownloadManager.RequestInfo(-1, IDownloadManager.CacheModes.NO_CACHE, 1);
			downloader.downloadContentAsync(
					autoCompleteUrl,
					requestInfo,
					new IDownloadManager.IDownloadListener<Object>() {
						
						@Override
						public void downloadProgress(URL url, long totalBytes, long bytes) {
							//Do nothing
						}
						
						@Override
						public void downloadError(URL url, Exception e) {
							request.error(e);
						}
						
						@Override
						public boolean downloadComplete(URL url, Object response, Integer expires) {
							try {
								// Only a JSONArray response completes the request; any other
								// response, or a failure while building the result, leaves the
								// request open until its timeout fires.
								if(response instanceof JSONArray) {
									ISuggestion result = createResult((JSONArray)response, maxItems, resultImage);
									request.complete(result);
									return true;
								}
								
							} catch(Exception e) {
								Logger.log(Logger.LogLevel.ERROR, e);
							}
							return false;
						}
					}
			);
								
		} catch (JSONException e1) {
			Logger.log(Logger.LogLevel.ERROR, e1);
		} catch (MalformedURLException e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		} catch (Exception e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		}
		
		return uuid;
	}
	
	@Override
	public void cancelRequest(UUID uuid) {
		synchronized(locker) {
			Request request = validTokens.get(uuid);
			if(request != null) {
				// Cancelling removes the token and the scheduled timeout without notifying the
				// callback.
				request.cancel();
			}
		}
	}
		
	// Response format: [query, [suggestion, ...]]
	private ISuggestion createResult(JSONArray response, int maxItems, Drawable image) {
		Suggestion result = null;
		try {
			result = new Suggestion(response.getString(0));
			JSONArray suggestions = response.getJSONArray(1);
			for(int i=0; i<suggestions.length() && i<maxItems; ++i) {
				String value = suggestions.optString(i, null);
				if(value != null) {
					result.getSuggestions().add(new WebSearchSuggestionItem(value, result.getQuery(), image, action));
				}
			}
		} catch(Exception e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		}
		
		return result;
	}
	
	class Request implements ICallback<Object, Exception> {

		public UUID id;
		public UUID timeoutId;
		ICallback<ISuggestion, Exception> mCallback;

		Request(UUID id, long timeout, ICallback<ISuggestion, Exception> callback) {
			this.id = id;
			this.mCallback = callback;
			// The request itself is the scheduled callback, so its callback method runs when the
			// timeout expires.
			this.timeoutId = scheduler.schedule(IScheduler.Level.General, timeout, null, "Web search getSuggestions", this);
		}

		public void complete(ISuggestion result) {
			synchronized(locker) {
				// A request already timed out or cancelled drops the result here.
				if(!validTokens.containsKey(id)) {
					return;
				}
				// cancel locks locker again; Java monitors are reentrant, so this nested lock does
				// not block.
				cancel();
			}
			if(mCallback != null) {
				// The callback runs outside the lock.
				mCallback.callback(result);
			}
		}

		public void cancel() {
			scheduler.cancel(timeoutId);
			synchronized(locker) {
				validTokens.remove(id);
			}
		}

		// Invoked by the scheduler when the timeout expires
		@Override
		public void callback(Object out) {
			synchronized(locker) {
				// A null from remove means the request has already completed or been cancelled, so
				// no timeout error is sent.
				if(validTokens.remove(id) == null) {
					return;
				}
			}
			if(mCallback != null) {
				mCallback.error(new TimeoutException("The timeout for this request has expired"));
			}
		}

		@Override
		public void error(Exception e) {
			// Unlike complete, this path does not check the token, so a download error is passed
			// on even after a timeout or cancel.
			cancel();
			if(mCallback != null) {
				mCallback.error(e);
			}
		}
	}
}
