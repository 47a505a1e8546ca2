/*
 * Runs an AsyncTask that pauses one second off the UI thread and then starts services looked up in
 * ServiceLocator: the recent tasks manager, then the death receiver, then the phone calls
 * receiver. It always reports true.
 */
package com.zalnovio.locker;

import android.os.AsyncTask;

import com.zalnovio.locker.receivers.IDeathReceiver;
import com.zalnovio.locker.receivers.IPhoneCallsReceiver;

public class Initializer extends AsyncTask<String, Void, Boolean>{

	@Override
	protected Boolean doInBackground(String... params) {

		// Short delay before the services are initialized
		long SLEEP_TIME = 1000;
		try {
			// An interrupted sleep is ignored and startup continues.
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e1) {
		}
		
		IRecentTasksManager rtm = ServiceLocator.getService(IRecentTasksManager.class);
		rtm.init();
		
		IDeathReceiver dr = ServiceLocator.getService(IDeathReceiver.class);
		dr.start();

		IPhoneCallsReceiver phoneCallsReceiver = ServiceLocator.getService(IPhoneCallsReceiver.class);
		phoneCallsReceiver.start();
		
		return true;
	}
}
