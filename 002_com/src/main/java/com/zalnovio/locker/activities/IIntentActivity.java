/*
 * Delegate type IntentActivity looks up; it adds no methods to IActivity.
 */
package com.zalnovio.locker.activities;

public interface IIntentActivity extends IActivity {

}
