/*
 * Opens a web search as an ACTION_VIEW intent through the unlock path. The URL template comes from
 * the url argument, falling back to a built-in one with a {term} placeholder. onInitComplete also
 * registers a ready callback with the info manager and subscribes to info changes. onChange
 * replaces the template when settings carry a search URL, and dispose unsubscribes.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;
import android.net.Uri;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IIntentLauncher;
import com.zalnovio.locker.components.IParamsProvider;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.manager.info.IAppSettings;
import com.zalnovio.locker.manager.info.IInfoManager;
import com.zalnovio.locker.manager.info.ISearchInfo;
import com.zalnovio.locker.ui.widgets.IDisposable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAction extends UnlockAction implements IOnInfoChangedListener, IDisposable {

	private String searchUrl;

	/**
	 * Looked up when the action is constructed, so the params provider must already be registered
	 * with the service locator by then.
	 */
	private IParamsProvider paramsProvider=(IParamsProvider) ServiceLocator.getService(IParamsProvider.class);
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		final JSONObject args=getArgs();
		searchUrl=args.optString("url","http://m.bing.com/?q={term}");
		final IInfoManager infoManager=(IInfoManager) ServiceLocator.getService(IInfoManager.class);
		infoManager.registerReadyCallback(new SearchInfoReadyCallback(this, infoManager));
		getManager().getEventManager().addOnInfoChangedListener(this,-1);
	}
	
	@Override
	public void execute(Object sender, Object... args) {
		JSONObject params=new JSONObject();
		//if term exists add it to params
		if (args.length>0) {
			try {
				// put with a null term removes the key, so a null first argument leaves params
				// empty, just as no argument does.
				params.put("term", args[0]);
			} catch (JSONException e) {
				Logger.log(LogLevel.ERROR, e);
			}
		}
		// The template and params go to formatParams, and its result is parsed as the URI to view.
		String search=paramsProvider.formatParams(searchUrl,true, params);
		Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(search));
		JSONObject eventDetails=new JSONObject();
		if (args.length>0 && args[0]!=null) {
			try {
				eventDetails.put("term", args[0].toString());
			} catch (JSONException e) {
				Logger.log(LogLevel.ERROR, e.getMessage());
			}
		}
		IIntentLauncher intentLauncher=(IIntentLauncher) ServiceLocator.getService(IIntentLauncher.class);
		intentLauncher.startActivityWithUnlock(getContext(), intent,isSecure(), new SearchActionCallback(this, eventDetails));
		
	}


	@Override
	public void onChange(IAppSettings appSettings) {
		// Null settings, or settings without a search URL, keep the current template.
		if (appSettings==null)
			return;
		final ISearchInfo searchInfo=appSettings.getSearchInfo();
		if (searchInfo!=null && searchInfo.getSearchUrl()!=null)
			searchUrl=searchInfo.getSearchUrl();
	}
	@Override
	public void dispose() {
		getManager().getEventManager().removeOnInfoChangedListener(this);		
	}
}
