/*
 * Exposes a ClassLoader through a single getter.
 */
package com.zalnovio.locker.manager;

public interface ILoaderProvider {
	
	ClassLoader getClassLoader();

}
