/*
 * Lets an object release what it holds when asked.
 */
package com.zalnovio.locker.ui.widgets;

public interface IDisposable {
	void dispose();
}
