package com.zalnovio.eventTracking;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IPreloadable;
import com.zalnovio.locker.themes.IThemeManager;

/**
 * Any failure, including a missing analytics library, is logged and swallowed so preloading
 * continues without tracking.
 */
public class Preloader implements IPreloadable{

	@Override
	public void preload() {
		Logger.i("eventTracking: preload started");
		// The theme manager runs the preloads before the theme it sets becomes current, so the
		// tracker, which reads the current theme, starts once the manager is ready.
		ServiceLocator.getService(IThemeManager.class).registerReadyCallback(new ICallback<Boolean, Exception>() {
			@Override
			public void callback(Boolean ready) {
				if (ready)
					init();
			}

			@Override
			public void error(Exception exception) {
			}
		});
	}

	private void init() {
		try{
			GoogleAnalyticsTracker gaTracker = new GoogleAnalyticsTracker();
			gaTracker.init();
		} catch(NoClassDefFoundError ex){
			Logger.i("eventTracking: Cannot init GoogleAnalytics - NoClassDefFoundError. Note that the GoogleAnalytics JAR must be provided by the host app");
		} catch(Throwable t){
			Logger.log(Logger.LogLevel.WTF, "failure initializing GoogleAnalytics - "+t);
		}

	}

}
