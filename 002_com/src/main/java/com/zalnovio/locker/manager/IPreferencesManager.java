package com.zalnovio.locker.manager;

public interface IPreferencesManager {
	
	/**
	 * Separate namespaces for settings; in PreferencesManager the same key under different levels
	 * maps to different stored entries.
	 */
	enum Level{
		SHARED,
		THEME,
		UI,
		REPORT
	}
	
	void saveString(Level level, String key, String value);

	void clear(Level level, String key);

	boolean contains(Level level, String key);

	void saveInt(Level level, String key, int value);

	void saveLong(Level level, String key, long value);

	void saveBoolean(Level level, String key, boolean value);

	String getStringSetting(Level level, String key);

	String getStringSetting(Level level, String key, String defaultValue);

	int getIntSetting(Level level, String key);

	int getIntSetting(Level level, String key, int defaultValue);

	long getLongSetting(Level level, String key);

	long getLongSetting(Level level, String key, long defaultValue);

	Boolean getBooleanSetting(Level level, String key);

	Boolean getBooleanSetting(Level level, String key, boolean defaultValue);
	
}
