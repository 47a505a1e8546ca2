/*
 * Marks an object whose loading work can be triggered early through preload.
 */
package com.zalnovio.locker;

public interface IPreloadable {

	void preload();
	
}
