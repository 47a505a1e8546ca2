/*
 * Base class for components built from a definition. init stores the definition's args, the theme
 * and the context provider, fetches the locker manager from the service locator, and then calls
 * the onInitComplete hook. Subclasses read these values through the getters, which return them
 * only once init has run.
 */
package com.zalnovio.locker.components;

import android.content.Context;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.themes.ITheme;

import org.json.JSONObject;

/**
 * Abstract Initializable class.
 * <BR/>Class that implements IInitializable and methods to initialize a component and get its args and ,theme 
 */
public abstract class Initializable implements IInitializable {
	private JSONObject jsonArgs;
	private IContextProvider contextProvider;
	private ILockerManager lockerManager;
	private ITheme theme;

	public ILockerManager getManager() {
		return lockerManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalnovio.locker.components.IInitializable#init(com.zalnovio.locker
	 * .components.IComponentDefinition, com.zalnovio.locker.themes.ITheme,
	 * com.zalnovio.locker.manager.IContextProvider)
	 */
	@Override
	public void init(IComponentDefinition def, ITheme theme,
			IContextProvider contextProvider) {
		this.jsonArgs = def.getArgs();
		// Missing args become an empty object, so getArgs does not return null after init.
		if (this.jsonArgs == null)
			this.jsonArgs = new JSONObject();
		this.theme = theme;
		this.contextProvider = contextProvider;
		this.lockerManager = (ILockerManager) ServiceLocator
				.getService(ILockerManager.class);
		// Called last, so an override already sees the args, theme, context provider and manager.
		onInitComplete();
	}

	/**
	 * initialization complete
	 */
	protected void onInitComplete() {
	}

	public Context getContext() {
		// Throws NullPointerException if called before init, because contextProvider is still
		// unset.
		return contextProvider.getContext();
	}

	public ITheme getTheme() {
		return this.theme;
	}

	public JSONObject getArgs() {
		return jsonArgs;
	}

}
