/*
 * Contract for anything that can be told the current QLState.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.QLState;

public interface IQlStateManager {
	void setState(QLState state);
}
