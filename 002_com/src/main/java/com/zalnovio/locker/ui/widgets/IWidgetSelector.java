/*
 * Asks for a widget choice for a theme and caller id.
 */
package com.zalnovio.locker.ui.widgets;

import com.zalnovio.locker.themes.ITheme;

public interface IWidgetSelector {
	void SelectWidget(ITheme theme, int callerId, IWidgetSelectedListener select, boolean allowEmpty);
}
