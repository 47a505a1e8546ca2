/*
 * Launches a web search for a term and unlocks the screen as part of the launch, keeping its
 * search URL in step with the app settings. onInitComplete must run first: it loads the URL
 * template and the edit field id from the action arguments, then lets the info manager's settings
 * and later change events override the URL. execute either fills the template's placeholders with
 * the term and opens it, or, for a blank term, focuses the configured edit field and raises the
 * soft keyboard. dispose removes the event registration made in onInitComplete.
 */
package com.zalnovio.locker.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.info.IAppSettings;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.components.info.ISearchInfo;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IParamsProvider;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.ui.ILayoutRoot;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAction extends UnlockAction implements IOnInfoChangedListener, IDisposable {
	
	/**
	 * Used when the arguments carry no "url"; the params provider fills the placeholders in braces
	 * at execute time.
	 */
	private static String DEFAULT_URL = "http://m.search.example/search?q={term,}&mid={GLOBAL_PACKAGE}&SearchSource=1&theme={GLOBAL_THEME}&j={GLOBAL_INFO}";
    
	/**
	 * Resource id of the field to focus on a blank search; 0, the optInt default, turns that off.
	 */
	int mEditId;
	/**
	 * onChange replaces this whenever the settings supply a non-null search URL, so the argument
	 * value lasts only until settings arrive.
	 */
	String mSearchUrl;
	
	private IParamsProvider paramsProvider = ServiceLocator.getService(IParamsProvider.class);
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		
		mSearchUrl = getArgs().optString("url", DEFAULT_URL);
		mEditId = getArgs().optInt("editId");
		
		final IInfoManager infoManager = ServiceLocator.getService(IInfoManager.class);
		
		// Settings may not be loaded yet, so the first URL override waits for the ready callback;
		// a false result keeps the argument URL.
		infoManager.registerReadyCallback(new ICallback<Boolean, Exception>() {
			
			@Override
			public void error(Exception o) {
				
			}
	
			@Override
			public void callback(Boolean result) {
				if (result) {
					IAppSettings settings;
					try {
						settings = infoManager.getSettings();
						SearchAction.this.onChange(settings);
					} catch (InvalidStateException e) {
						Logger.log(Logger.LogLevel.ERROR, e);
					}
				}
			}
		});
		
		// Later settings changes keep overriding the URL through onChange; dispose removes this
		// registration.
		this.getManager().getEventManager().addEvent(IOnInfoChangedListener.class, this, -1);
	}
	
	/**
	 * Does nothing unless the edit id is set, the context activity exposes a root layout and the
	 * view is found there; only an EditText gets the keyboard, and any other view just takes
	 * focus.
	 */
	protected void openSoftInput() {
		if (mEditId != 0) {
			ILockerManager manager = ServiceLocator.getService(ILockerManager.class);
			Activity act = manager.getContext();
			
			if (act instanceof ILayoutRoot) {
				View target = ((ILayoutRoot)act).getRootLayout().findViewById(mEditId);
				
				if (target != null) {
					target.requestFocus();
					
					if (target instanceof EditText) {
						IHomeKeyBlocker blocker = ServiceLocator.getService(IHomeKeyBlocker.class);
						
						blocker.toggleSoftInput(target, true);
					}
				}
			}
		}
	}
	
	@Override
	public void execute(Object ui, Object... args) {
		JSONObject jArgs = new JSONObject();
		
		// With no arguments the template is formatted with an empty term object; a null, empty or
		// whitespace-only first argument opens the keyboard instead of searching.
		if (args.length > 0) {
			if (args[0] == null || args[0].toString().trim().equals("")) {
				openSoftInput();
				return;
			}
			
			try {
				jArgs.put("term", args[0]);
			} catch (JSONException e) {
				Logger.log(Logger.LogLevel.ERROR, e);
			}
		}
		
		String url = paramsProvider.formatParams(mSearchUrl, true, jArgs);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(url));
		
		IIntentLauncher intentLauncher = ServiceLocator
				.getService(IIntentLauncher.class);
		
		// The success callback writes the log entry whatever Boolean it receives; errors are
		// ignored.
		intentLauncher.startActivityWithUnlock(getContext(), intent, isSecure(), new ICallback<Boolean, Exception>() {

			@Override
			public void callback(Boolean result) {
				logAction("searchAction", new JSONObject());
			}

			@Override
			public void error(Exception o) {				
			}
		});
		
	}
	
	@Override
	public void onChange(IAppSettings settings) {
		if (settings != null) {
			ISearchInfo searchInfo = settings.getSearchInfo();
			if (searchInfo != null) {
				if (searchInfo.getSearchUrl() != null) {
					mSearchUrl = searchInfo.getSearchUrl();
				}
			}
		}
	}

	@Override
	public void dispose() {
		this.getManager().getEventManager().removeEvent(IOnInfoChangedListener.class, this);
	}
}
