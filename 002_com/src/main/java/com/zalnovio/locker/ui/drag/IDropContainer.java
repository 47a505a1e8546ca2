/*
 * Contract for a drag manager that hit-tests points to find drop targets, performs drops at a
 * point, reports and pops stacked levels, and receives drag start and end calls.
 */
package com.zalnovio.locker.ui.drag;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;

import com.zalnovio.locker.ui.widgets.drag.IDragManager;

public interface IDropContainer extends IDragManager {
	boolean isChild(IDropTarget dropTarget);
	IDropTarget hitTest(Point point);
	boolean drop(Point point);
	boolean isStacked();
	boolean popStack();
	View getView(View dragView);
	void doOutAnimation(Animation inAnimation, View clearView, View hitView);
	void dragStart();
	void dragEnd();
}
