package com.zalnovio.locker.manager.locker;

import android.app.KeyguardManager;
import android.content.Context;

import com.zalnovio.locker.components.ICallback;

/**
 * Process-wide keyguard control. All state is static and guarded by the class lock.
 */
public class ManagedKeyguard {
	private static KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	private static volatile boolean keyguardDisabled = false;

	public interface LaunchOnKeyguardExit {
		void onKeyguardExit(boolean result);
	}

	/**
	 * Only the first context is used. Later calls do nothing.
	 */
	public static synchronized void initialize(Context context) {
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		}
	}

	/**
	 * Requires initialize to have run first. Any earlier lock is re-enabled and dropped, so at
	 * most one disable lock is held.
	 */
	public static synchronized void disableKeyguard() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		keyguardLock = keyguardManager.newKeyguardLock("lock");
		keyguardLock.disableKeyguard();
		keyguardDisabled = true;
	}

	public static synchronized boolean inKeyguardRestrictedInputMode() {
		// Before initialize, this reports false instead of failing.
		return keyguardManager != null ? keyguardManager.inKeyguardRestrictedInputMode() : false;
	}

	/**
	 * Safe to call repeatedly. It does nothing when no lock is held.
	 */
	public static synchronized void reenableKeyguard() {
		if (keyguardManager != null && keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}

	/**
	 * Requires initialize to have run first. The callback is adapted to the keyguard exit result.
	 */
	public static synchronized void exitKeyguardSecurely(ICallback callback) {
			keyguardManager.exitKeyguardSecurely(new KeyguardExitAdapter(callback));
	}
	
}
