package com.zalnovio.locker.manager;

import android.app.Activity;
import android.content.Context;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;

/**
 * a manager that manages locker components related to an activity,
 * meaning custom events, themes, views etc should be contained within the objects of this manager
 */
public class ActivityLockerManager implements ILockerManager
{
	/**
	 * The services are looked up once, when this manager is built, while the theme manager is
	 * fetched lazily on first use.
	 */
	private final IViewManager mViewManager;
	private final ISelectableGroupsManager mSelectableGroupsManager;
    private final IEventManager mEventManager;
    private IBuilder mBuilder;
    private IThemeManager mThemeManager;

    public ActivityLockerManager(IBuilder builder)
    {
        mViewManager = ServiceLocator.getService(IViewManager.class);
        mSelectableGroupsManager = ServiceLocator.getService(ISelectableGroupsManager.class);
        mEventManager = ServiceLocator.getService(IEventManager.class);
        mBuilder = builder;
    }

    @Override
    public Activity getContext()
    {
        // The context provider may hand back a non-Activity context, such as an application or
        // service context. In that case this returns null, so callers must check for it.
        Context ctx = ServiceLocator.getService(IContextProvider.class).getContext();
        if (ctx instanceof Activity)
        {
            ctx = (Activity)ctx;
        }
        else
        {
            ctx = null;
        }

        return (Activity)ctx;
    }

    @Override
    public ITheme getTheme()
    {
        // The theme manager is looked up on first use, so it need not exist when this manager is
        // constructed.
        if (mThemeManager == null)
        {
            mThemeManager = ServiceLocator.getService(IThemeManager.class);
        }
        try
        {
            // Until the theme manager reports Ready, this returns null instead of a theme. Errors
            // are logged and also yield null.
            if (mThemeManager.getReadyState() == ILazyLoader.ReadyState.Ready)
            {
                return mThemeManager.getCurrentTheme();
            }
        }
        catch (InvalidStateException e)
        {
            Logger.log(Logger.LogLevel.ERROR, e);
        }
        return null;
    }
    
    @Override
    public int getDevicePixels(int pixels)
    {
    	// Divides by the display density, so 300 at density 2.0 gives 150. Zero or negative input,
    	// or no Activity, returns the value unchanged.
    	if ((pixels > 0) && (getContext() != null))
    	{
			// getContext is called again here, so a context change between the check and this call
			// could produce null.
			float density = getContext().getResources().getDisplayMetrics().density;
	    	pixels = (int) (pixels / density);
    	}
    	return pixels;
    }

    /**
     * @return a builder object that can inflate xml layouts and convert them to components
     */
    @Override
    public IBuilder getBuilder()
    {
    	return mBuilder;
	}

	/**
     * @return gets the view manager that manages views such as groups, galleries etc
     */
	@Override
	public IViewManager getViewManager()
	{
		return mViewManager;
	}

	/**
     * @return gets an object that manages selectable groups, notifying and holding relations between them
     */
	@Override
	public ISelectableGroupsManager getSelectableGroupsManager()
	{
		return mSelectableGroupsManager;
	}

	/**
     * @return gets the event manager that contains custom events
     */
	@Override
	public IEventManager getEventManager()
	{
		return mEventManager;
	}
}
