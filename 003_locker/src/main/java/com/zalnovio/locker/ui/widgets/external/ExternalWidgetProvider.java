/*
 * Hosts a widget from another app inside the locker, found by ids read from the component
 * definition's arguments. init looks up the widget's provider info, getView creates a host view
 * for it and subscribes this instance to display and pause events, and dispose removes those
 * subscriptions. One AppWidgetHost and one AppWidgetManager are shared by every instance through
 * static fields, and so is the listening flag. A display event starts the shared host listening,
 * and a pause or a dispose stops it for all instances at once.
 */
package com.zalnovio.locker.ui.widgets.external;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IDescribeMyself;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.events.IOnDisplayLockerListener;
import com.zalnovio.locker.manager.events.IOnPauseListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ImageFormat;
import com.zalnovio.locker.utils.ImageUtils;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

public class ExternalWidgetProvider implements IViewProvider, IInitializable, IDisposable, IDescribeMyself, IOnPauseListener, IOnDisplayLockerListener {

	static final int APPWIDGET_HOST_ID = 2038;
	
	public static final AppWidgetHost widgetHost;
	public static final AppWidgetManager widgetManager;
	
	private IContextProvider mContextProvider;
	private IComponentDefinition definition;

	/**
	 * Declared before context because field initializers run in order and context is read from
	 * this manager.
	 */
	private final ILockerManager _manager = ServiceLocator.getService(ILockerManager.class);
	private int _widgetId;
	private int _hostId;
	private AppWidgetProviderInfo widgetInfo;
	/**
	 * Set once getView has registered the event listeners; dispose unregisters and stops only when
	 * this is true.
	 */
	boolean widgetCreated = false;
	/**
	 * Context used to create host views. It is taken from the locker manager at construction,
	 * while mContextProvider is set only by init.
	 */
	Context context = _manager.getContext();
	static {		
		Context context = ServiceLocator.getService(IContextProvider.class).getContext();
		context = context.getApplicationContext();
		widgetManager = AppWidgetManager.getInstance(context);
		widgetHost = new AppWidgetHost(context, APPWIDGET_HOST_ID);
	}
	
	public ExternalWidgetProvider()
	{				
	}
	
	/**
	 * widgetInfo comes from init, so init must run before this method and before getView.
	 */
	AppWidgetHostView createHostView() {		
		return widgetHost.createView(context, _widgetId, widgetInfo);
	}
	
	@Override
	public IComponentDefinition getDefinition() {
		return definition;
	}

	@Override
	public View getView() {
		Logger.d("WidgetProvider GETVIEW " + " " + this + ", widgetId: " + _widgetId + ", hostId: " + _hostId);
		AppWidgetHostView view = createHostView();
		// Each getView call registers this instance for display and pause events; dispose removes
		// both registrations.
		ServiceLocator.getService(IEventManager.class).addEvent(IOnDisplayLockerListener.class, this, -1);	
		ServiceLocator.getService(IEventManager.class).addEvent(IOnPauseListener.class, this, -1);			
		widgetCreated = true;
		return view;
	}

	@Override
	public BitmapDrawable getIcon(ImageFormat format) {
		// Returns null when the widget info is missing or the provider's package can't be
		// resolved. The icon is loaded from that package's resources, not from this app's.
		if (widgetInfo != null) {		
			Resources resources = null;
			try {
				resources  = mContextProvider.getContext().getPackageManager().getResourcesForApplication(widgetInfo.provider.getPackageName());
			} catch (PackageManager.NameNotFoundException e) {
				Logger.log(Logger.LogLevel.ERROR, e.getMessage());
			} 
			if (resources != null) {		
				return ImageUtils.getResourceImage(resources, widgetInfo.icon, format);
			}
		}
		return null;
	}

	@Override
	public void init(IComponentDefinition definition, ITheme theme,
			IContextProvider contextProvider) {
		mContextProvider = contextProvider;
		this.definition = definition;
		
		JSONObject args = definition.getArgs();
		// optInt gives 0 for a missing key, so a definition without widgetId looks up widget id 0.
		_widgetId = args.optInt("widgetId");
		_hostId = args.optInt("hostId");
		// May be null when no widget info exists for that id; getIcon, getName and getDescription
		// then return null.
		widgetInfo = widgetManager.getAppWidgetInfo(_widgetId);
	}

	@Override
	public String getName() {
		return widgetInfo != null ? widgetInfo.label : null;		
	}

	@Override
	public String getDescription() {
		return widgetInfo != null ? widgetInfo.label : null;
	}

	/**
	 * Static, so it tracks the one shared host across all instances and keeps startListening or
	 * stopListening from being called twice in a row.
	 */
	static boolean isListening = false;
	@Override
	public void OnDisplayLocker() {
		if (widgetHost != null && !isListening) {			
			Logger.i("WidgetProvider startListening");
			widgetHost.startListening();
			isListening = true;
		}		
	}
	
	/**
	 * Stops the shared host even while other instances still show widgets, because both the flag
	 * and the host are static.
	 */
	private void stop() {
		if (widgetHost != null && isListening) {
			Logger.i("WidgetProvider stopListening");
			widgetHost.stopListening();
			isListening = false;
		}
	}

	@Override
	public void onPause(final ILockerManager manager) {
		stop();
	}

	@Override
	public void dispose() {
		// Skips providers whose view was never requested, since they have no listeners to remove.
		if (widgetCreated) {
			Logger.d("WidgetProvider dispose for " + this + ", widgetId: " + _widgetId + ", hostId: " + _hostId);
            		
            ServiceLocator.getService(IEventManager.class).removeEvent(IOnDisplayLockerListener.class, this);
		    ServiceLocator.getService(IEventManager.class).removeEvent(IOnPauseListener.class, this);		
			stop();
			widgetCreated  = false;
		}
	}

}
