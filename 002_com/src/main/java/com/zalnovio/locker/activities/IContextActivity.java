/*
 * Declares launch check, dismissal and menu hiding, combined into ILockerActivity.
 */
package com.zalnovio.locker.activities;

public interface IContextActivity {
	boolean isServiceLaunch();	
	void dismiss(boolean fullScreenOut);
	void hideMenu();
}
