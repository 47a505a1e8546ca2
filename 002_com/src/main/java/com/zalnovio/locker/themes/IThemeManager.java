/*
 * Reads and replaces the active theme and reports its id and install time; reading the theme can
 * fail with InvalidStateException.
 */
package com.zalnovio.locker.themes;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.components.ILazyLoader;

import java.util.UUID;

public interface IThemeManager extends ILazyLoader {
	ITheme getCurrentTheme() throws InvalidStateException;
	
	void setCurrentTheme(ITheme theme);
	
	/**
	 * @return The time when the active theme was installed.
	 */
	long getThemeInstallTime();
	
	UUID getThemeId();
}
