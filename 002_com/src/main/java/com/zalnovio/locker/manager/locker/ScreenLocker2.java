package com.zalnovio.locker.manager.locker;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zalnovio.locker.ILockerActivity;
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

import java.util.Timer;

/**
 * Locker that keeps the system keyguard disabled through ManagedKeyguard. It shows and unlocks
 * through handler messages, serialized on lock.
 */
public class ScreenLocker2 implements IScreenLocker, IOnPauseListener, IOnResumeListener {
	Context context;
	ILockState lockState;
	PowerManager.WakeLock wakeLock;
	boolean locked;
	Boolean lastSecureState;

	private ActivityManager activityManager;
	/**
	 * The call state starts as idle.
	 */
	private String callState = TelephonyManager.EXTRA_STATE_IDLE;
	private PowerManager powerManager;
	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	private boolean receiverRegistered;
	private Handler handler = new LockHandler(this);
	private Timer timer = new Timer(true);
	private IHomeKeyBlocker homeKeyBlocker;

	final Object lock = new Object();

	static void displayLockActivity(final ScreenLocker2 locker) {
		// Holding lock stops a show and an unlock from interleaving.
		synchronized (locker.lock) {
			ManagedKeyguard.disableKeyguard();
			Logger.log(LogLevel.INFO, "service displayLockActivity");
			final Intent lockIntent = new Intent(locker.context, MainActivity.class);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			lockIntent.putExtra("serviceLaunch", true);
			locker.context.startActivity(lockIntent);
			locker.locked = true;
			try {
				new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("reason", "lock");
			} catch (Exception e) {
			}
			// This releases the wake lock taken in showLock. The lock is not reference-counted, so
			// a single release is enough.
			locker.wakeLock.release();
		}
	}

	static void unlockInternal(final ScreenLocker2 locker, final ICallback callback) {
		synchronized (locker.lock) {
			final ILockerActivity lockerActivity = ServiceLocator.getService(ILockerActivity.class);
			// Any visible lock activity is closed before the unlock path continues.
			if (lockerActivity != null) {
				lockerActivity.dismiss(false);
			}
			locker.locked = false;
			if (isSecureLockerEnabled(locker.context)) {
				// let the system keyguard ask for the credentials first
				ManagedKeyguard.exitKeyguardSecurely(new KeyguardExitCallback(locker, callback));
			} else {
				ServiceLocator.getService(IEventManager.class).onUnlock();
				callback.callback(true);
			}
		}
	}

	// dismisses the locker when the system lock security setting has changed
	static void checkSecureStateChanged(final ScreenLocker2 locker) {
		if (locker.context != null) {
			final boolean secure = isSecureLockerEnabled(locker.context);
			// Nothing is dismissed on the first check, when there is no earlier state. Only an
			// actual change dismisses the locker.
			if (locker.lastSecureState != null && secure != locker.lastSecureState.booleanValue()) {
				final ILockerActivity lockerActivity = ServiceLocator.getService(ILockerActivity.class);
				if (lockerActivity != null) {
					lockerActivity.dismiss(true);
				}
				if (secure) {
					// When security is switched on, the system keyguard is disabled again so it
					// stays hidden behind this locker.
					ManagedKeyguard.disableKeyguard();
				}
			}
			// The state is recorded on every call, so the next call compares against it.
			locker.lastSecureState = secure;
		}
	}

	public static boolean isSecureLockerEnabled(final Context context) {
		final long mode = Settings.Secure.getLong(context.getContentResolver(), "lockscreen.password_type", 0);
		final int autolock = Settings.System.getInt(context.getContentResolver(), "lock_pattern_autolock", 0);
		// This must match ScreenLocker.isSecureLockerEnabled.
		return (mode == 0) ? false : (mode == 65536 && autolock == 0) ? false : true;

	}

	@Override
	public void init(Context context) {
		// Init runs once. If the application context cannot be obtained, the method leaves every
		// field unset, and the later null checks cover that case.
		if (this.context == null) {
			try {
				this.context = context.getApplicationContext();
			}catch (Exception e) {
				Logger.log(LogLevel.WARNING, "Could not get application context");
				return;
			}

			if(this.context != null) {
				powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "show keyguard");
				// The wake lock is not reference-counted, so repeated showLock calls need only one
				// release.
				wakeLock.setReferenceCounted(false);

				homeKeyBlocker = ServiceLocator.getService(IHomeKeyBlocker.class);
				activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);


				final IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
				eventManager.removeOnPauseListener(this);
				eventManager.removeOnResumeListener(this);
				eventManager.addOnPauseListener(this, -1);
				eventManager.addOnResumeListener(this, -1);

				// ManagedKeyguard must be initialized before any show or unlock message is
				// handled.
				ManagedKeyguard.initialize(this.context);

				lockState = ServiceLocator.getService(ILockState.class);
			}
		}
	}

	@Override
	public void showLock() {
		// The wake lock keeps the CPU awake until the handler shows the activity.
		wakeLock.acquire();
		// Message 2 shows the lock, and message 3 unlocks.
		Message msg = handler.obtainMessage(2);
		handler.sendMessage(msg);
	}

	@Override
	public void setWindowParams(Window window) {

		int windowFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

		// The keyguard is dismissed only when no secure lock is set. Otherwise that flag is
		// cleared, so the system credential prompt stays.
		if (!isSecure()) {
			windowFlags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		}else{
			window.setFlags(0, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		window.addFlags(windowFlags);

		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// keyguard window type
		window.setType(2004);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		window.setTitle("Keyguard");
	}

	@Override
	public boolean filterKeyEvent(final KeyEvent event) {
		// All key events go to the activity.
		return false;
	}

	@Override
	public void activate() {
		if (context != null && !receiverRegistered) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(screenReceiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	public void deactivate() {
		if (context != null) {
			if (homeKeyBlocker != null) {
				homeKeyBlocker.disable();
			}
			if (receiverRegistered) {
				context.unregisterReceiver(screenReceiver);
				receiverRegistered = false;
			}
			// The system keyguard is restored when the locker is deactivated.
			ManagedKeyguard.reenableKeyguard();
		}
	}

	@Override
	public void unlock(final ICallback callback) {
		// Home blocking is released right away, before the queued unlock runs.
		if (homeKeyBlocker != null) {
			homeKeyBlocker.disable();
		}
		Message msg = handler.obtainMessage(3);
		msg.obj = new UnlockCallback(this, callback);
		handler.sendMessage(msg);
	}

	@Override
	public boolean isSecure() {
		// This needs a context, so it is valid only after a successful init.
		return isSecureLockerEnabled(context);
	}

	@Override
	public void onPause(ILockerManager lockerManager) {
		if (homeKeyBlocker != null) {
			homeKeyBlocker.disable();
		}
	}

	@Override
	public void onResume(ILockerManager lockerManager) {
		if (homeKeyBlocker != null) {
			homeKeyBlocker.enable(lockerManager.getContext());
		}
	}

}
