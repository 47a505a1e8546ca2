/*
 * Implements the preload hook by writing a single INFO-level log entry and doing nothing else.
 */
package com.zalnovio.locker.widgets;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.components.IPreloadable;

public class Preloader implements IPreloadable{

	
	@Override
	public void preload() {
		Logger.log(Logger.LogLevel.INFO, "preload started");
	}

}
