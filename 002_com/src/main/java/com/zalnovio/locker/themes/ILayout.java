/*
 * One layout of a theme, made of its owning theme, a root view factory, menu component definitions
 * and a background.
 */
package com.zalnovio.locker.themes;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.ui.IBackgroundProvider;
import com.zalnovio.locker.ui.IuiObjectFactory;

public interface ILayout {
	ITheme getTheme();
	IuiObjectFactory getRootView();
	Iterable<IComponentDefinition> getMenus();
	IBackgroundProvider getBackground();
}
