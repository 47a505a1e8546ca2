package com.zalnovio.locker.manager.locker;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.activities.MainActivity;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.ILockState;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.events.IOnPauseListener;
import com.zalnovio.locker.manager.events.IOnResumeListener;

/**
 * Locker that shows the lock activity and blocks the home key while that activity is resumed.
 */
public class ScreenLocker implements IScreenLocker, IOnPauseListener, IOnResumeListener
{
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock = null;
	private Context context;
	ILockState lockState;
	private IHomeKeyBlocker homeKeyBlocker;
	private BroadcastReceiver screenReceiver = new ScreenLockerReceiver(this);
	private boolean receiverRegistered;
	private static volatile boolean enabled = true;
	
	// disables the system keyguard so the locker can replace it
	static void disableDefaultKeyguard(final ScreenLocker locker)
	{
		Logger.log(LogLevel.INFO, "Disabling default keyguard");
		// This replaces any previously held lock without re-enabling it.
		locker.keyguardLock = locker.keyguardManager.newKeyguardLock("ConduitLocker");
		locker.keyguardLock.disableKeyguard();
	}
	
	@Override
	public void init(final Context context)
	{
		// Only the first init takes effect. Listeners are removed before being added, so repeated
		// registration cannot create duplicates.
		if (this.context == null)
		{
			this.context = context.getApplicationContext();
			
			keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
			
			lockState = (ILockState) ServiceLocator.getService(ILockState.class);
			
			homeKeyBlocker = (IHomeKeyBlocker) ServiceLocator.getService(IHomeKeyBlocker.class);
			
			final IEventManager eventManager = (IEventManager) ServiceLocator.getService(IEventManager.class);
			eventManager.removeOnPauseListener(this);
			eventManager.removeOnResumeListener(this);
			eventManager.addOnPauseListener(this, -1);
			eventManager.addOnResumeListener(this, -1);
		}
	}
	
	public static boolean isSecureLockerEnabled(final Context context)
	{
		// Password type 0 means not secure. Type 65536 with autolock 0 is also treated as not
		// secure. Any other value is treated as secure.
		final long mode = Settings.Secure.getLong(context.getContentResolver(), "lockscreen.password_type", 0);
		int autolock = Settings.System.getInt(context.getContentResolver(), "lock_pattern_autolock",0);
		return (mode==0 ) ? false : (mode ==65536 && autolock ==0) ? false :true;
		
	}
	
	@Override
	public void showLock()
	{
		Logger.log(LogLevel.INFO, "service displayLockActivity");
		final Intent lockIntent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing lock activity instead of stacking a new
		// one.
		lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		lockIntent.putExtra("serviceLaunch", true);
		context.startActivity(lockIntent);
	}

	@Override
	public void onPause(ILockerManager lockerManager)
	{
		homeKeyBlocker.disable();
	}

	@Override
	public void onResume(ILockerManager lockerManager)
	{
		homeKeyBlocker.enable(lockerManager.getContext());
	}

	@Override
	public void setWindowParams(Window window)
	{
		// The window shows over the keyguard and dismisses it.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
	}

	@Override
	public boolean filterKeyEvent(final KeyEvent event)
	{
		// allow volume buttons to work
		return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	@Override
	public void activate()
	{
		// The receiver is registered only once. The flag pairs each registration with exactly one
		// unregister.
		if (!receiverRegistered)
		{
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(screenReceiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	public void deactivate()
	{
		// Home blocking is released before the screen receivers are dropped.
		homeKeyBlocker.disable();
		if (receiverRegistered)
		{
			context.unregisterReceiver(screenReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void unlock(final ICallback callback)
	{
		Logger.log(LogLevel.INFO, "ScreenLocker:unlock");
		homeKeyBlocker.disable();
		if (isSecureLockerEnabled(context))
		{
			Logger.log(LogLevel.INFO, "Enabling default keyguard");
			// A lock is created here only so that reenable can be called on it. The reference is
			// then cleared.
			if (keyguardLock == null)
			{
				keyguardLock = keyguardManager.newKeyguardLock("ConduitLocker");
			}
			if (keyguardLock != null)
			{
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		}
		((IEventManager) ServiceLocator.getService(IEventManager.class)).onUnlock();
		// The callback always reports success, after unlock listeners have been notified.
		callback.callback(true);
	}

	@Override
	public boolean isSecure()
	{
		return isSecureLockerEnabled(context);
	}
}
