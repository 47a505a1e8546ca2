/*
 * Reports a single boolean lock decision through shouldLock.
 */
package com.zalnovio.locker.manager;

public interface ILockState {

	boolean shouldLock();

}
