/*
 * Contract for an activity that can be dismissed and can hide its menu.
 */
package com.zalnovio.locker;

public interface ILockerActivity {
	
	void dismiss(boolean closeAll);
	
	void hideMenu();
	
}
