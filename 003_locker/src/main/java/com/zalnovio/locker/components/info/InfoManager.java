/*
 * Loads the app settings from the remote INFO service and publishes them. When the lazy loader
 * triggers lazyLoad, the performer starts a service call whose arguments carry the current global
 * theme id. The response is parsed into AppSettings and stored, the load is marked complete, and
 * IOnInfoChangedListener subscribers are notified. Any failure instead completes the load with an
 * exception. getSettings checks the loader's state before handing out the settings.
 */
package com.zalnovio.locker.components.info;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.ISelector;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.components.services.PerformOnlyWhenQlEnabled;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.IServiceExecutor;
import com.zalnovio.locker.manager.IServiceExecutorTokenCallback;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.themes.IThemeManager;

import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoManager extends LazyLoader implements IInfoManager {
	
	final static String SERVICE_KEY = "INFO";
	
	private final Object locker = new Object();
	
	IAppSettings appSettings;
	UUID executorToken = null;
	
	/**
	 * Returns the executor's token for the started request, or null when the service URL could not
	 * be formed.
	 */
	PerformOnlyWhenQlEnabled performer = new PerformOnlyWhenQlEnabled(new IServiceExecutorTokenCallback() {
		
		@Override
		public UUID serviceExecutorCallback() {
			IServiceExecutor serviceExecutor = ServiceLocator.getService(IServiceExecutor.class);
			Logger.d(ServiceLocator.getService(IContextProvider.class).getContext().getPackageName()+" InfoManager service executor started");
			UUID ret = null;
			try {
				ret = serviceExecutor.executeService(SERVICE_KEY, new ISelector<JSONObject>() {

					@Override
					public JSONObject Select() {
						// The selector supplies the request arguments through getThemeArgs.
						return getThemeArgs();
					}
				}, null, new ICallback<IServiceExecutor.ServiceResponse, Exception>() {

					@Override
					public void callback(IServiceExecutor.ServiceResponse response) {
						try {
							Object value = response.result;
							Logger.log(Logger.LogLevel.DEBUG,value.toString());
							JSONObject jResult = (JSONObject)value;
							
							IAppSettings settings = new AppSettings(jResult);
							setAppSettings(settings);
							
						} catch (Throwable ex) {
							Logger.e(ex);
							// setLoadComplete takes an Exception, so other throwables, such as
							// errors, are wrapped with their message.
							if (ex instanceof Exception) {
								setLoadComplete((Exception)ex);
							}
							else
							{
								setLoadComplete(new Exception(ex.getMessage()));
							}
							
							// Flags the response with dont_store so a result that failed to parse
							// is not kept.
							response.dont_store=true;
						}

					}

					@Override
					public void error(Exception exception) {
						setLoadComplete(exception);
					}
				}, IScheduler.Level.General);

			} catch (MalformedURLException e) {
				Logger.log(Logger.LogLevel.ERROR, e.getMessage());
				setLoadComplete(e);
			}
			return ret;
		}
	});

	@Override
	public IAppSettings getSettings() throws InvalidStateException {
		ensureValidState();
		return appSettings;
	}

	protected void setAppSettings(final IAppSettings settings) {
		// The settings are assigned before the load is marked complete, so anything reacting to
		// completion already sees the new value. Listeners receive the same object that was passed
		// in.
		appSettings = settings;		
		setLoadComplete(null);
		
		IEventManager em = ServiceLocator.getService(IEventManager.class);
		em.fireEvent(IOnInfoChangedListener.class, new IEventManager.Executor<IOnInfoChangedListener>() {
			@Override
			public void Execute(IOnInfoChangedListener event) {
				event.onChange(settings);
			}
		});
	}

	@Override
	protected void lazyLoad() {
		ensureLatestInfo();
	}

	void ensureLatestInfo() {
		performer.start();
	}

	/**
	 * Returns an empty object when the theme manager has no theme id or throws, so the request
	 * still goes out, just without a theme.
	 */
	private JSONObject getThemeArgs() {
		JSONObject jArgs = new JSONObject();
		try {
			IThemeManager mgr = ServiceLocator.getService(IThemeManager.class);
			UUID id = mgr.getThemeId();
			if(null!=id)
			{
				try {
					jArgs.put("GLOBAL_THEME", id);
				} catch (JSONException e) {
					Logger.log(Logger.LogLevel.ERROR, e);
				}
			}
		} catch (Exception ex) {
			Logger.log(Logger.LogLevel.ERROR, ex);
		}
		return jArgs;
	}
}
