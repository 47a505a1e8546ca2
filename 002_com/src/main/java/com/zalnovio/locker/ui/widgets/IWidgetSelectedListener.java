/*
 * Callback that receives the view provider chosen as a widget.
 */
package com.zalnovio.locker.ui.widgets;

import com.zalnovio.locker.widgets.IViewProvider;

public interface IWidgetSelectedListener {
	void onWidgetSelected(IViewProvider widget);
}
