/*
 * Supplies the view and icon of an installed app widget, identified by a widget id read from its
 * component definition. The class creates one app widget manager and one host when it is first
 * loaded, starts the host listening, and shares both with every instance and with the widget
 * selector that allocates ids. init must run before getView or getIcon, because it sets the widget
 * id and the context provider they rely on.
 */
package com.zalnovio.locker.ui.widgets.external;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ImageFormat;
import com.zalnovio.locker.ui.widgets.IViewProvider;
import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONObject;

public class ExternalWidgetProvider implements IViewProvider {
	public static final AppWidgetManager widgetManager;
	public static final AppWidgetHost widgetHost;
	private final ILockerManager lockerManager = (ILockerManager) ServiceLocator.getService(ILockerManager.class);
	private IContextProvider contextProvider;
	private int widgetId;
	private int hostId;
	private Context context;
	private IComponentDefinition definition;
	
	static {
		// Needs an IContextProvider registered with the service locator before this class loads;
		// the application context is used so the static manager and host do not hold an activity.
		IContextProvider provider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
		Context context = provider.getContext().getApplicationContext();
		widgetManager = AppWidgetManager.getInstance(context);
		widgetHost = new AppWidgetHost(context, 2038);
		widgetHost.startListening();
		ServiceLocator.getService(IEventManager.class);
	}
	
	public ExternalWidgetProvider() {
		// Widget views are inflated through this wrapper around the locker context rather than
		// through that context directly.
		context = new WidgetContextWrapper(this, lockerManager.getContext());
    }
	
	@Override
	public IComponentDefinition getDefinition() {
		return definition;
	}

    @Override
    public View getView() {
    	AppWidgetProviderInfo widgetInfo = widgetManager.getAppWidgetInfo(widgetId);
    	View widget = widgetHost.createView(context, widgetId, widgetInfo);
        // startListening is called again after the view is created, so the host receives updates
        // for it.
        widgetHost.startListening();
        return widget;
    }
    
    @Override
	public BitmapDrawable getIcon(ImageFormat format) {
		BitmapDrawable result = null;
		
    	AppWidgetProviderInfo widgetInfo = widgetManager.getAppWidgetInfo(widgetId);
		if (widgetInfo != null) {
			Resources resources = null;
			try {
		        // The icon id belongs to the widget's own package, so that package's resources are
		        // needed to load it.
		        resources = contextProvider.getContext().getPackageManager().getResourcesForApplication(widgetInfo.provider.getPackageName());
	        } catch (PackageManager.NameNotFoundException e) {
	        	Logger.log(Logger.LogLevel.ERROR, e.getMessage());
	        }
	        
	        if (resources != null) {
	        	// An icon id of 0 makes getResourceImage return null.
	        	result = ImageUtils.getResourceImage(resources, widgetInfo.icon, format);
	        }
		}
       
        
        return result;
	}

	@Override
	public void init(IComponentDefinition definition, ITheme theme, IContextProvider provider) {
		contextProvider = provider;
		this.definition = definition;
		JSONObject json = definition.getArgs();
		// optInt gives 0 when a key is missing.
		widgetId = json.optInt("widgetId");
		hostId = json.optInt("hostId");
	}    
}
