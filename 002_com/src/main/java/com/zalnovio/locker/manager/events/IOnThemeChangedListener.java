package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.themes.ITheme;

/**
 * Receives the theme that has just become active.
 */
public interface IOnThemeChangedListener extends IEvent
{
	void onThemeChanged(ITheme theme);
}
