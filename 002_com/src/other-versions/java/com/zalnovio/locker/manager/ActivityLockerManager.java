/*
 * Gives locker components one place to reach the current Activity, the theme and the view,
 * selectable-group and event managers. The three managers are resolved from the ServiceLocator in
 * the constructor, the theme manager on first use, and the Activity on every call through
 * IContextProvider.
 */
package com.zalnovio.locker.manager;

import android.app.Activity;
import android.content.Context;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.ILazyLoader$ReadyState;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;

/**
 * Activity based locker manager.
 * Will use a IContextProvider to get the Android context.
 * 
 */
public class ActivityLockerManager implements ILockerManager
{
	private IThemeManager theme;
	private final IViewManager viewManager;
	private final ISelectableGroupsManager selectableGroupsManager;
	private final IEventManager eventManager;
	private IBuilder builder;
		
	public ActivityLockerManager(IBuilder builder)
	{
		viewManager = (IViewManager)ServiceLocator.getService(IViewManager.class);
		selectableGroupsManager = (ISelectableGroupsManager)ServiceLocator.getService(ISelectableGroupsManager.class);
		eventManager = (IEventManager)ServiceLocator.getService(IEventManager.class);
		this.builder = builder;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILockerManager#getContext()
	 */
	@Override
	public Activity getContext()
	{
		IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
		Context context = contextProvider.getContext();
		// A context that is not an Activity, for example an application context, yields null
		// instead of a cast failure.
		return (context instanceof Activity) ? (Activity)context : null;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILockerManager#getTheme()
	 */
	@Override
	public ITheme getTheme()
	{
		// The theme manager is looked up only once; later calls reuse the cached reference.
		if(theme == null)
			theme = (IThemeManager)ServiceLocator.getService(IThemeManager.class);			
		try
		{
			// Returns a theme only when the manager reports Ready; any other state gives null, as
			// does an InvalidStateException.
			return theme.getReadyState() == ILazyLoader$ReadyState.Ready ? theme.getCurrentTheme() : null;
		}
		catch (InvalidStateException e)
		{
			Logger.log(Logger$LogLevel.ERROR, e);
			return null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILockerManager#getDevicePixels(int)
	 */
	@Override
	public int getDevicePixels(int value)
	{
		// Divides by display density and truncates: with density 2.0, 301 becomes 150. Zero and
		// negative values come back unchanged, as does any value when there is no Activity.
		return (value > 0 && getContext() != null) ? (int)(value / getContext().getResources().getDisplayMetrics().density) : value;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILockerManager#getBuilder()
	 */
	@Override
	public IBuilder getBuilder()
	{
		return builder;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILockerManager#getViewManager()
	 */
	@Override
	public IViewManager getViewManager() 
	{
		return viewManager;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILockerManager#getSelectableGroupsManager()
	 */	
	@Override
	public ISelectableGroupsManager getSelectableGroupsManager() 
	{
		return selectableGroupsManager;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILockerManager#getEventManager()
	 */	
	@Override
	public IEventManager getEventManager()
	{
		return eventManager;
	}
}
