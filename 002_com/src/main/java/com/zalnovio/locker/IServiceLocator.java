/*
 * Registers, unregisters and looks up service objects keyed by class, with optional lookup
 * arguments.
 */
package com.zalnovio.locker;

public interface IServiceLocator {

	Object registerService(Class<?> key, Object value);
	void unregisterService(Class<?> key, Object value);
	
	Object getService(Class<?> key, Object... args);
	
}
