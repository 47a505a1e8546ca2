package com.zalnovio.locker.components;

import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.services.LockerService;

public class IntentLauncher implements IIntentLauncher {

	@Override
	public void startActivityWithUnlock(Context context, Intent intent,
			boolean doUnlock, ICallback callback) {
		try { // keep the given context if the application context is unavailable
			context = context.getApplicationContext();
		} catch (Exception e) {
		}

		IScreenLocker locker = (IScreenLocker) ServiceLocator
				.getService(IScreenLocker.class);

		Intent service = new Intent(context, LockerService.class);
		service.setAction("LaunchActivity");

		// Only this method adds the no-animation flag. startActivity leaves the intent unchanged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		service.putExtra("intent", intent);

		if (locker.isSecure() && doUnlock) { // secure lock: launch through the
												// service without unlocking
			context.startService(service);
			if (callback != null)
				callback.callback(true);

		} else {/* Unlock first, then show. */
			// The unlock callback gets the prepared service intent and the caller's callback, so
			// launching and reporting happen after the unlock.
			ICallback lockObject = new UnlockCallback(this, context,
					service, callback);
			locker.unlock(lockObject);
		}
	}

	// Regular Intent Launcher. - Requires no unlocking

	@Override
	public void startActivity(Context context, Intent intent, ICallback callback) {

		/*
		 * Launch activity via the locker service.
		 */

		Intent service = new Intent(context, LockerService.class);
		service.setAction("LaunchActivity");
		service.putExtra("intent", intent);
		// The callback gets true as soon as the service is started, not once the activity is
		// running.
		context.startService(service);

		if (callback != null)
			callback.callback(true);
	}

}
