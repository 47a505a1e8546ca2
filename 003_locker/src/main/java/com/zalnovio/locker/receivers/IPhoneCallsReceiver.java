package com.zalnovio.locker.receivers;

/**
 * Listens for phone state changes while the locker is enabled.
 */
public interface IPhoneCallsReceiver {
	void start();
}
