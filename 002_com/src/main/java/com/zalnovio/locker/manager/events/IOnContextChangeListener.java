package com.zalnovio.locker.manager.events;

import android.content.Context;

/**
 * Indicates a piece of logic can receive a new context
 *
 */
public interface IOnContextChangeListener extends IEvent {
	/**
	 * Context being set
	 * @param context Context used
	 */
	@SuppressWarnings("unused")
	void onContextChanged(Context context);
}
