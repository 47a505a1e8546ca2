package com.zalnovio.locker.manager;

import java.util.UUID;

/**
 * Starts a recurring service call and returns the token of its schedule, so that the caller can
 * stop it later.
 */
public interface IServiceExecutorTokenCallback {
	UUID serviceExecutorCallback();
}
