/*
 * Contract for a UI object that can be hit-tested and dropped on at a point, may offer an info
 * view, and links back to its container.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.Point;
import android.view.View;

import com.zalnovio.locker.ui.IuiObjectFactory;

public interface IDropTarget extends IuiObjectFactory {
	void executeDrop(Point point);
	boolean hitTest(Point point);
	boolean snapDrag(Point point);
	boolean popLevel();
	View getInfoView();
	void dragStart();
	void dragEnd();
	boolean hasInfo();
	IDropContainer getDropContainer();
}
