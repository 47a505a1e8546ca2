/*
 * Keeps the locker alive: when LockerService is not running it holds a short wake lock and starts
 * it, and after boot or user-present it shows the lock once QL reports STATE_READY_ENABLED with
 * the screen off. The AlarmManager and PendingIntent are static and set by init, which must run
 * before chooseLife. chooseLife schedules a one-shot broadcast of ACTION.
 */
package com.zalnovio.locker.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.QLState;
import com.zalnovio.locker.QlStateManager;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.services.LockerService;
import com.zalnovio.locker.services.QLException;

public class LifeReceiver extends BroadcastReceiver {
	public static final String ACTION="CONDUIT_LOCKER_LIFE";

	private static AlarmManager am;
	private static PendingIntent mPendingIntent;
	
	public static void init(Context context) {
		// Only the first call sets up the alarm fields; cancel clears any pending alarm matching
		// the same intent.
		if (am == null)
		{
			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			mPendingIntent = createPendingIntent(context.getApplicationContext());
			am.cancel(mPendingIntent);
		}
	}

	static PowerManager.WakeLock wakeLock;

	public static void releaseLock() {
		try {
			// The isHeld check and the empty catch stop release from throwing when the lock timed
			// out or was never taken.
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		}
		catch (RuntimeException e) {}
	}

	static PendingIntent createPendingIntent(Context context) {
		Intent i = new Intent(ACTION);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
		// init's cancel and chooseLife's set address one alarm.
		return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	final static Object locker = new Object(); 
	public static void chooseLife(long interval)
	{
		// ELAPSED_REALTIME does not wake a sleeping device; an interval of 60000 fires one minute
		// from now, replacing any earlier alarm.
		synchronized (locker) {
			Logger.d("starting wakeup watcher");  
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, mPendingIntent);
		}
	}
	
	/**
	 * Checks the stored locker enabled state
	 * @param context Context used to read the shared preferences
	 * @return true if the locker state is anything other than Disabled
	 */
	public boolean isEnabled(Context context) {
		String val = "SHARED$$LockerEnabledState";
		// A missing value reads as "Disabled" and gives false; "BackgroundOnly" gives true.
		return !context.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE).getString(val, "Disabled").equals("Disabled");
	}

	static void runService(Context context) {
		Intent serviceIntent = new Intent(context, LockerService.class);
		serviceIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		context.startService(serviceIntent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String intentAction = intent.getAction();
		Logger.d("QlLifecycle: life received intent " + (intentAction != null? intentAction : "null") + " with QL enabled, is service already started? " + LockerService.isStarted());

		final ICallback<QLState, QLException> callback = new ICallback<QLState, QLException>() {
			@Override
			public void callback(QLState state) {
				// Other states are ignored, and the boot flag is only logged; only a screen that
				// is off triggers showLock.
				if (state == QLState.STATE_READY_ENABLED) {
					Logger.d("woke up from crash, ensure locker is visible");
					IScreenLocker screenLocker = ServiceLocator.getService(IScreenLocker.class);
					if (screenLocker != null) {
						boolean screenOff = !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
						boolean atBoot = Intent.ACTION_BOOT_COMPLETED.equals(intentAction);
						Logger.d(String.format("screen is off: %s, at boot: %s", screenOff, atBoot));

						if (screenOff) {
							Logger.d("requesting showLock");
							screenLocker.showLock();
						}
					}
				}
			}

			@Override
			public void error(QLException e) {
			}
		};

		// Tracks registration so the callback is not added a second time below on boot or
		// user-present.
		boolean bRegistered = false;
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intentAction)) {
			QlStateManager.registerReadyCallback(callback);
			bRegistered = true;
		}

		if (!LockerService.isStarted()) {
			if (wakeLock == null) {
				// Created once per process and not reference counted, so one release frees it
				// however many times it was acquired.
				wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "startup");
				wakeLock.setReferenceCounted(false);
			}
			// The 7000 ms timeout frees the lock even if releaseLock is never called.
			wakeLock.acquire(7000);
			if (!bRegistered)
				QlStateManager.registerReadyCallback(callback);

			runService(context);
		}
	}
}
