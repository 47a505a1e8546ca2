package com.zalnovio.locker;

import com.zalnovio.locker.manager.IServiceLocator;

/**
 * Static front over the current IServiceLocator: the program reaches every service through it.
 */
public final class ServiceLocator {

	private static volatile IServiceLocator current;

	private ServiceLocator() {
	}

	public static IServiceLocator getCurrent() {
		return current;
	}

	public static void setCurrent(IServiceLocator locator) {
		current = locator;
	}

	public static <T> T getService(Class<T> type, Object... constructionData) {
		IServiceLocator locator = current;
		return locator == null ? null : locator.getService(type, constructionData);
	}

	public static <T> T registerService(Class<T> type, T instance) {
		return current.registerService(type, instance);
	}

	public static <T> void unregisterService(Class<T> type, T instance) {
		current.unregisterService(type, instance);
	}
}
