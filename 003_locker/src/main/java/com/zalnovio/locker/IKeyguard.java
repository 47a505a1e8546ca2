package com.zalnovio.locker;

/**
 * Contract for a lock screen that reports whether it is visible, shows itself, and dismisses
 * itself.
 */
public interface IKeyguard {

	public abstract boolean isShown();

	public abstract boolean show();

	public abstract void dismiss(boolean isGoToHomeScreen);

}
