package com.zalnovio.locker.manager.info;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IScheduler.Level;
import com.zalnovio.locker.components.IServiceExecutor;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.themes.IThemeManager;

import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app settings once through the service executor and publishes them to listeners.
 */
public class InfoManager extends LazyLoader implements IInfoManager {

	private IAppSettings settings = null;

	/**
	 * Throws if the load is still pending or has failed.
	 */
	@Override
	public IAppSettings getSettings() throws InvalidStateException {
		ensureValidState();
		return settings;
	}

	/**
	 * The settings field is set before load completion is signalled. This way waiters and
	 * info-changed listeners both see the new value.
	 */
	protected void setAppSettings(final IAppSettings settings) {
		this.settings = settings;
		setLoadComplete(null);
		ServiceLocator.getService(IEventManager.class).onInfoChanged(settings);
	}

	@Override
	protected void lazyLoad() {
		IServiceExecutor executor = ServiceLocator.getService(IServiceExecutor.class);
		try {
			// The request runs at critical priority. Success and failure arrive through the task
			// and error callbacks, not through this method's return.
			executor.executeService("INFO", new InfoLoadTask(this), null, new InfoLoadErrorCallback(this), Level.Critical);
		} catch (final MalformedURLException ex) {
			Logger.log(LogLevel.ERROR, ex.getMessage());
			// Passing the exception marks the load as finished but failed. Without it, waiters
			// would never be released.
			this.setLoadComplete(ex);
		} catch (final InvalidStateException ex) {
			Logger.log(LogLevel.ERROR, ex.getMessage());
			this.setLoadComplete(ex);
		}
	}

	/**
	 * Builds the request body. GLOBAL_THEME is sent only when a theme id is known, otherwise the
	 * object is empty.
	 */
	static JSONObject createRequestParams() {
		final JSONObject params = new JSONObject();
		UUID themeId = ServiceLocator.getService(IThemeManager.class).getThemeId();
		if (themeId != null) {
			try {
				params.put("GLOBAL_THEME", themeId);
			} catch (JSONException ex) {
				Logger.log(LogLevel.ERROR, ex.getMessage());
			}
		}
		return params;
	}
}
