package com.zalnovio.locker.ui.widgets;

/**
 * Notified with the widget the user picked.
 */
public interface IWidgetSelectedListener {
	void onWidgetSelected(IViewProvider widget);
}
