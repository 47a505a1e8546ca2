package com.zalnovio.locker.services;

/**
 * Implemented by LockerService, which passes both calls on to LifeReceiver.
 */
public interface ILockerServiceHost {
	void releaseLock();

	void chooseLife();
}
