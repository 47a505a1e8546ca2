package com.zalnovio.locker.manager;

/**
 * Opens, closes and blocks the status bar.
 */
public interface IStatusBarManager {
	void disableExpand(boolean disable);

	void collapse();

	void expand();
}
