/*
 * Access point extending the components IContextProvider: returns the event, selectable-group and
 * view managers, builder and theme, converts dp to pixels, and narrows getContext to Activity.
 */
package com.zalnovio.locker.manager;

import android.app.Activity;

import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.themes.ITheme;

public interface ILockerManager extends IContextProvider {

	IEventManager getEventManager();

	ISelectableGroupsManager getSelectableGroupsManager();
	
	int getDevicePixels(int dp);

	Activity getContext();

	ITheme getTheme();

	IViewManager getViewManager();

	IBuilder getBuilder();

}
