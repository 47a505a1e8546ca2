package com.zalnovio.locker.components;

/**
 * A basic preloader scheme used with {@link com.zalnovio.locker.manager.IBuilder} to preload views and resources required by the framework
 * that waits for the object to finish loading before invoking any other call except for the constructor
 */
public interface IPreloadable {
	/**
	 * The preloader's preload function, following this the object decides
	 * if the new item can be used or whether it needs to be discarded
	 */
	void preload();
}
