package com.zalnovio.locker.components;

import android.content.Context;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.themes.ITheme;

import org.json.JSONObject;

/**
 * Base for components set up from a definition; subclasses hook into onInitComplete.
 */
public abstract class Initializable implements IInitializable {

	private final static String STRINGS = "strings";
	private ILockerManager mManager;
	private ITheme mTheme;
	private IContextProvider mContextProvider;
	private JSONObject mArgs;
	
	public ILockerManager getManager() {
		return mManager;
	}
	
	@Override
	public void init(IComponentDefinition definition, ITheme theme,
			IContextProvider contextProvider) {
		mArgs = definition.getArgs();
		// Missing args become an empty object, so getArgs and getString never see null.
		if (mArgs == null) mArgs = new JSONObject();
		mTheme = theme;
		mContextProvider = contextProvider;
		mManager = ServiceLocator.getService(ILockerManager.class);
		onInitComplete();
	}

	protected void onInitComplete(){
		
	}

	protected Context getContext() {
		return mContextProvider.getContext();
	}
	
	public ITheme getTheme() {
		return mTheme;
	}
		
	protected JSONObject getArgs() {
		return mArgs;
	}
	
	/**
	 * Returns the value under key in the "strings" object of the args; on any lookup failure the
	 * fallback is returned.
	 */
	protected String getString(String key, String fallback) {
		if (mArgs.has(STRINGS)) {
			try {
				String res = mArgs.getJSONObject(STRINGS).getString(key);
				if (res != null)
					return res;
			} catch(Exception ex) {
			}
		}
		return fallback;
	}
}
