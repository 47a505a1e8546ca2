package com.zalnovio.locker.manager.events;

import android.content.Intent;

/**
 * Notified of each PHONE_STATE broadcast with its TelephonyManager state.
 */
public interface IOnPhoneStateChangedListener extends IEvent {
	void OnPhoneStateChanged(Intent intent, String state);
}
