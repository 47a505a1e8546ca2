package com.zalnovio.locker.services;

import com.zalnovio.locker.QLState;

/**
 * Implemented by LockerService, which passes releaseLock and chooseLife on to LifeReceiver and the
 * ready state to the IQlStateManager.
 */
public interface ILockerServiceHost {
	void releaseLock();

	void chooseLife();

	/**
	 * The locker service reached a ready state.
	 */
	void onReady(QLState state);
}
