package com.zalnovio.locker.components;

import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.manager.IScreenLocker;

public class IntentLauncher implements IIntentLauncher {
	
	public static final String ACTION_LAUNCH_ACTIVITY = "LaunchActivity";
	public static final String EXTRA_INTENT = "intent";
	static final Class<?> LockerServiceClass = ServiceLocator.getService(IClassProvider.class).getClass(0);
	
	@Override
	public void startActivityWithUnlock(Context context, final Intent intent,
			final boolean secure, final ICallback<Boolean, Exception> callback) {
		try {
			// Falls back to the given context if the application context cannot be fetched.
			context = context.getApplicationContext();
		} catch(Exception ex) {		
		}
		final IScreenLocker locker = ServiceLocator.getService(IScreenLocker.class);
		final Context ctex = context;
		final Intent serviceIntent = new Intent(context, LockerServiceClass);
		serviceIntent.setAction(ACTION_LAUNCH_ACTIVITY);
		serviceIntent.putExtra(EXTRA_INTENT, intent);
		// Secure lock and secure launch: the intent is passed to the service without unlocking,
		// and success is reported at once.
		if (locker.isSecure() && secure) {
			context.startService(serviceIntent);
			if (callback != null)
				callback.callback(true);
		} else {
			// Without a secure lock the launch starts before the unlock, not after it.
			if (!locker.isSecure())
				ctex.startService(serviceIntent);
			locker.unlock(new ICallback<Boolean, Exception>() {
				@Override
				public void callback(Boolean value) {
					// With a secure lock the launch waits for a successful unlock.
					if (value && locker.isSecure())
						ctex.startService(serviceIntent);

					if (callback != null)
						callback.callback(value);
				}

				@Override
				public void error(Exception exception) {
					if (callback != null)
						callback.error(exception);
				}
			});
		}
		
	}

	@Override
	public void startActivity(Context context, Intent intent,
			ICallback<Boolean, Exception> callback) {
		Intent serviceIntent = new Intent(context, LockerServiceClass);
		serviceIntent.setAction(ACTION_LAUNCH_ACTIVITY);
		serviceIntent.putExtra(EXTRA_INTENT, intent);
		context.startService(serviceIntent);
		if (callback != null)
			callback.callback(true);			
	}	
	
}
