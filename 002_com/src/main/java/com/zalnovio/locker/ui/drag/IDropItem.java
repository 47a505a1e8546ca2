/*
 * Pairs an optional drop target with parameters looked up by string key.
 */
package com.zalnovio.locker.ui.drag;

public interface IDropItem {
	IDropTarget getDropTarget();
	boolean hasParam(String key);
	Object getParam(String key);
}
