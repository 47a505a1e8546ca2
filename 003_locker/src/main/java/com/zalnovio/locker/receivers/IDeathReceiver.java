package com.zalnovio.locker.receivers;

/**
 * Listens for a sibling locker that became the active one.
 */
public interface IDeathReceiver {
	void start();
}
