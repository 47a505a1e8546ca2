package com.zalnovio.locker.components;

import android.content.Context;
import android.content.Intent;

/**
 * IntentLauncher routes both methods through LockerService with the action LaunchActivity. A null
 * callback is accepted.
 */
public interface IIntentLauncher {
	/**
	 * Start an Activity, going through the screen locker's unlock where needed.
	 * 
	 * @param context Current Activity Context
	 * @param intent Intent/Activity to launch
	 * @param unlock Unlock screen if valid
	 * @param callback Callback to execute with result of operation
	 */
	public void startActivityWithUnlock(Context context, Intent intent, boolean unlock, ICallback callback);
	
	/**
	 * Start an activity
	 * 
	 * @param context in which context to launch activity
	 * @param intent the intent/activity to launch
	 * @param callback callback execute with result of operation
	 */
	public void startActivity(Context context, Intent intent, ICallback callback);
	

}
