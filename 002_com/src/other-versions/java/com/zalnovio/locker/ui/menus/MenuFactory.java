/*
 * Base for menu entries configured from a component definition. init looks up the locker manager,
 * stores the definition's arguments, the theme and the context provider, and then calls the
 * onInitComplete hook. init must therefore run before any getter is used. Subclasses build their
 * view in getMenuView from getArgs and createDrawable. They can run an action that is built lazily
 * from the "action" argument.
 */
package com.zalnovio.locker.ui.menus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.IMenuFactory;
import com.zalnovio.locker.ui.widgets.IAction;
import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONObject;

public abstract class MenuFactory implements IMenuFactory {
	private JSONObject args;
	private ITheme theme;
	private IContextProvider contextProvider;
	private ILockerManager manager;
	/**
	 * Stays null until setClickListener is called.
	 */
	protected MenuClickListener mClickListener;

	public void setClickListener(MenuClickListener clickListener) {
		mClickListener = clickListener;
		
	}

	public abstract View getMenuView();

	protected JSONObject getArgs()
	{
		return args;
	}
	
	public ITheme getTheme() {
		return theme;
	}
	

	public Context getContext() {
		return contextProvider.getContext();
	}

	private IAction action;
	/**
	 * Makes sure the "action" definition is looked up and built at most once, even when it is
	 * missing or builds to null.
	 */
	private boolean actionLoaded;

	protected IAction getAction() {
		// Example: with no "action" key, the first call sets actionLoaded and returns null, and
		// later calls return null without reading the arguments again.
		if (action == null && !actionLoaded) {
			actionLoaded = true;
			JSONObject actionDef = getArgs().optJSONObject("action");
			if (actionDef != null) {
				IBuilder builder = getManager().getBuilder();
				action = (IAction) builder.Build(new ComponentDefinition(
						actionDef), getTheme());
			}
		}
		return action;
	}

	protected void executeAction() {
		IAction act = getAction();
		if (act != null) {
			// A single null argument binds to the target object, so the action receives a null
			// target and an empty parameter array.
			act.execute(null);
		}
	}

	/**
	 * A null definition gives a null drawable without calling ImageUtils.
	 */
	protected Drawable createDrawable(JSONObject def) {
		return (def == null) ? null : ImageUtils.createBitmap(getManager().getContext(),
				def, getTheme());
	}

	protected ILockerManager getManager() {
		return manager;
	}

	public void init(IComponentDefinition def, ITheme theme,
			IContextProvider contextProvider) {
		// The manager is set before onInitComplete runs, so subclass hooks can use getManager and
		// createDrawable.
		manager = (ILockerManager) ServiceLocator.getService(ILockerManager.class);
		args = def.getArgs();
		// Replacing null with an empty object lets every getArgs().opt... call run without a null
		// check.
		if (args == null)
			args = new JSONObject();
		this.theme = theme;
		this.contextProvider = contextProvider;
		// Runs last, after every field is assigned.
		onInitComplete();
	}

	protected void onInitComplete() {

	}
}
