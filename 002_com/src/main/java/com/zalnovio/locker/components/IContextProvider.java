package com.zalnovio.locker.components;

import android.content.Context;

/**
 * Provides current context
 *
 */
public interface IContextProvider {
	/**
	 * Get current active context
	 * @return Current active context
	 */
	Context getContext();
}
