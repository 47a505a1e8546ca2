/*
 * Darkens the screen quickly while the keyguard is showing, by lowering the system screen-off
 * timeout to 750 ms and briefly holding a dim wake lock. It restores the user's timeout once the
 * screen turns off or on. dim() starts this only when the screen is on and no dimming is in
 * progress. setShortTimeout() saves the user's value in shared preferences before overwriting it,
 * then registers a screen on/off receiver whose broadcast calls cancel(). cancel() clears the
 * flag, writes the saved value back and unregisters that receiver.
 */
package com.zalnovio.locker.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings.SettingNotFoundException;
import android.provider.Settings.System;

import com.zalnovio.locker.IKeyguard;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;

public class ScreenDimmer {
	
	private static final String ORIGINAL_SCREEN_TIMEOUT = "original_screen_timeout";
	private static final int DIM_TIMEOUT = 750; // ms
	/**
	 * Only timeouts of at least this many ms are saved or restored, so the 750 ms dim value is
	 * never stored as the user's.
	 */
	private static final int MIN_USER_SCREENOFF = 15000; // the minimum value to restore on dim cancel
	static final int ACTION_RELEASE_WAKELOCK = 1;
	static final int ACTION_ACQUIRE_WAKELOCK = 2;
	
	private final Context mContext;
	private final PowerManager mPowerManager;
	private boolean mIsDimming;
	private final IPreferencesManager mPreferencesManager;
	private BroadcastReceiver mScreenOffReceiver;
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the ScreenDimmer,
	 * and that thread must have a Looper. On acquire it drops any held lock, takes a new dim lock
	 * capped at 5000 ms and releases it 50 ms later. ON_AFTER_RELEASE makes that release restart
	 * the user-activity timer, which then runs on the short timeout.
	 */
	private final Handler mWakeLockHandler = new Handler() {
		android.os.PowerManager.WakeLock wakeLock;
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case ACTION_RELEASE_WAKELOCK:
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
						wakeLock = null;
					}
					break;

				case ACTION_ACQUIRE_WAKELOCK:
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
						wakeLock = null;
					}
					wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "idle");
					wakeLock.acquire(5000);
					sendEmptyMessageDelayed(ACTION_RELEASE_WAKELOCK, 50);
					break;
				}
			}
			catch (Exception ex) {
				Logger.w(ex);
			}
		}
	};;
	
	ScreenDimmer(Context context) {
		mContext = context;
		mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mPreferencesManager = ServiceLocator.getService(IPreferencesManager.class);
	}
	
	private void setShortTimeout() {
		IKeyguard kg = ServiceLocator.getService(IKeyguard.class);
		if (kg.isShown()) {
			try {
				int currTimeout = System.getInt(mContext.getContentResolver(), System.SCREEN_OFF_TIMEOUT);
				// Example: a user timeout of 30000 ms is saved, but a current value of 750 left by
				// an earlier dim is not, so the stored value stays intact.
				if (currTimeout >= MIN_USER_SCREENOFF) {
					Logger.d("saving user screen off timeout %d", currTimeout);
					mPreferencesManager.saveInt(IPreferencesManager.Level.SHARED, ORIGINAL_SCREEN_TIMEOUT, currTimeout);
				}
				
				System.putInt(mContext.getContentResolver(), System.SCREEN_OFF_TIMEOUT, DIM_TIMEOUT);
				Logger.d("set screen off timeout to %d", DIM_TIMEOUT);
				mWakeLockHandler.sendEmptyMessage(ACTION_ACQUIRE_WAKELOCK);
				registerReceiver();
			} catch (SettingNotFoundException e) {
				Logger.w(e);
			}
		}
	}
	
	private void restoreScreenOffSettings() {
		try {
			int currTimeout = System.getInt(mContext.getContentResolver(), System.SCREEN_OFF_TIMEOUT);
			// Example: a current 750 with a stored 30000 is set back to 30000. A stored default of
			// 0 means nothing was saved, so the timeout is left as it is.
			if (currTimeout < MIN_USER_SCREENOFF) {// try and restore what's in the store
				int storedTimeout = mPreferencesManager.getIntSetting(IPreferencesManager.Level.SHARED, ORIGINAL_SCREEN_TIMEOUT, 0);
				if (storedTimeout >= MIN_USER_SCREENOFF) {
					Logger.d("restoring screen off timeout to %d", storedTimeout);
					System.putInt(mContext.getContentResolver(), System.SCREEN_OFF_TIMEOUT, storedTimeout);
				}
			}
		} catch (SettingNotFoundException e) {
			Logger.w(e);
		}
	}
	
	private void registerReceiver() {
		mScreenOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cancel();
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		mContext.registerReceiver(mScreenOffReceiver, filter);
	}

	public boolean isDimming() {
		return mIsDimming;
	}
	
	public void cancel() {
		mIsDimming = false;
		restoreScreenOffSettings();
		// unregister receiver
		try {
			// cancel() can run when no receiver was registered, such as when dim() stopped at the
			// keyguard check; the resulting unregister failure is caught here.
			mContext.unregisterReceiver(mScreenOffReceiver);
		} catch (IllegalArgumentException e) {
			 Logger.log(LogLevel.INFO, "Receiver not registered exception");
		}
	}
	
	public void dim() {
		// A request while the screen is off clears the flag, so the next request made with the
		// screen on starts a dim again.
		if (!mPowerManager.isScreenOn()) {
			Logger.d("dim request ignored, screen is off");
			mIsDimming = false;
		} else if (mIsDimming) {
			Logger.d("dim request ignored, already dimming");
		} else {
			mIsDimming = true;
			setShortTimeout();
		}
	}
}
