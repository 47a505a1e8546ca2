/*
 * Delegate type LockerActivity looks up, joining IActivity with IContextActivity.
 */
package com.zalnovio.locker.activities;

public interface ILockerActivity extends IActivity, IContextActivity {
	
}
