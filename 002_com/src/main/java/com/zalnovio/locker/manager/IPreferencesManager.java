package com.zalnovio.locker.manager;

import org.json.JSONObject;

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
	
	/**
	 * Stores a value under a definition {key, level, type}; null removes it.
	 */
	void save(JSONObject prefDefinition, Object value);

	/**
	 * Reads the value of a definition {key, level, type, default}.
	 */
	Object get(JSONObject prefDefinition);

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
