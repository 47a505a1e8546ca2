/*
 * Declares fixBounds, which takes a position and size and returns a boolean.
 */
package com.zalnovio.locker.ui.widgets.drag;

import android.graphics.Point;

public interface IDragManager 
{
	public boolean fixBounds(Point position, Point size);
}
