/*
 * Checked exception that carries a QLState, which the catcher reads through getState.
 */
package com.zalnovio.locker.services;

import com.zalnovio.locker.QLState;

public class QLException extends Exception {
	private QLState mState;

	public QLException(QLState state) {
		mState = state;
	}

	public QLState getState() {
		return mState;
	}
}
