package com.zalnovio.eventTracking;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.components.IPreloadable;

/**
 * Any failure, including a missing analytics library, is logged and swallowed so preloading
 * continues without tracking.
 */
public class Preloader implements IPreloadable{

	@Override
	public void preload() {
		Logger.i("eventTracking: preload started");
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
