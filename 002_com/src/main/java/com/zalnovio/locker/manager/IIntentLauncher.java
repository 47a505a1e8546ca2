package com.zalnovio.locker.manager;

import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.components.ICallback;

/**
 *
 * Interface to handle system intent calls
 *
 */
public interface IIntentLauncher {

	/**
	 * Start an activity by locking/unlocking the screen
	 * @param context Current context to start from
	 * @param intent intent to start
	 * @param requiresNewTask whether the activity must be started in a new task
	 * @param callback {@link ICallback}
	 */
	void startActivityWithUnlock(final Context context,final Intent intent,final boolean requiresNewTask,final ICallback<Boolean, Exception> callback);

	/**
	 * Start an activity
	 * @param context Current context to start from
	 * @param intent intent to start
	 * @param callback {@link ICallback}
	 */
	void startActivity(Context context,Intent intent,final ICallback<Boolean, Exception>callback);
}
