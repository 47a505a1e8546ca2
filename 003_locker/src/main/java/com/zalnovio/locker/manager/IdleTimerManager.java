package com.zalnovio.locker.manager;

import android.content.Context;

/**
 * Dims the lock screen after it has been idle for the timeout, while enabled.
 */
public interface IdleTimerManager {
	void start(Context context);

	void cancel(Context context);

	long getDefaultTimeout();

	void setDefaultTimeout(long value);

	void setEnabled(Context context, boolean enabled);
}
