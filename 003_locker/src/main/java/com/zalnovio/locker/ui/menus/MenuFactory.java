/*
 * Base for menu entries configured by a JSON definition. init stores the locker manager, the
 * definition's arguments (an empty object when absent), the theme and a context provider, then
 * calls the onInitComplete hook for subclasses. Subclasses build their view in getMenuView and
 * read their settings through getArgs. An optional "action" object in the arguments is built into
 * an IAction on first use and run by executeAction. init must run before any getter that reaches
 * the arguments, manager or context.
 */
package com.zalnovio.locker.ui.menus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.IMenuFactory;
import com.zalnovio.locker.ui.widgets.IAction;
import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONObject;

public abstract class MenuFactory implements IMenuFactory {
	private ILockerManager mManager;
	private JSONObject mArgs;
	private ITheme mTheme;
	private IContextProvider mContextProvider;
	private IAction mAction;
	/**
	 * Set on the first getAction call, so an absent action is looked up only once rather than on
	 * every call.
	 */
	private boolean mActionExtracted;
	protected MenuClickListener mClickListener;

	@Override
	public void setClickListener(MenuClickListener listener) {
		mClickListener = listener;
	}

	protected JSONObject getArgs() {
		return mArgs;
	}

	public ITheme getTheme() {
		return mTheme;
	}

	public Context getContext() {
		return mContextProvider.getContext();
	}

	protected IAction getAction() {
		if (mAction == null && !mActionExtracted) {
			mActionExtracted = true;
			JSONObject jAction = getArgs().optJSONObject("action");
			if (jAction != null) {
				mAction = (IAction) getManager().getBuilder().Build(
						ComponentDefinition.create(jAction, getTheme()),
						getTheme());
			}
		}

		return mAction;
	}

	protected void executeAction() {
		IAction action = getAction();
		if (action != null) {
			action.execute(null);
		}
	}

	protected Drawable createDrawable(JSONObject image) {
		// Returns null without touching the manager when no image object is given.
		return image == null ? null : ImageUtils.createBitmap(getManager()
				.getContext(), image, getTheme());
	}

	protected ILockerManager getManager() {
		return mManager;
	}

	@Override
	public void init(IComponentDefinition definition, ITheme theme, IContextProvider contextProvider) {
		mManager = ServiceLocator.getService(ILockerManager.class);
		mArgs = definition.getArgs();
		// A missing args object is replaced by an empty one, so getArgs never returns null once
		// init has run.
		if (mArgs == null) {
			mArgs = new JSONObject();
		}

		mTheme = theme;
		mContextProvider = contextProvider;
		onInitComplete();
	}

	protected void onInitComplete() {
	}

	public abstract View getMenuView();
}
