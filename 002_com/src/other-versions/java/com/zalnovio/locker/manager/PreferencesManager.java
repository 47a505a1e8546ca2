/*
 * Persists typed settings in one private SharedPreferences file, prefixing each key with its
 * Level, and reports every write or removal through IEventManager. Each save or clear commits
 * synchronously before calling onPreferenceChanged with the unprefixed key, so a listener that
 * reads the setting back sees the new value. The constructor needs IContextProvider and
 * IEventManager already registered in ServiceLocator. It also attaches a PreferenceChangeListener
 * to the preferences.
 */
package com.zalnovio.locker.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnovio.locker.ServiceLocator;

public class PreferencesManager implements IPreferencesManager {
	
	/**
	 * File name passed to getSharedPreferences with mode 0, the private mode.
	 */
	public final static String PREFS_NAME = "Conduit.Locker";

	private final SharedPreferences preferences;
	
	final IEventManager eventManager;

	public PreferencesManager() {
		IContextProvider contextProvider = (IContextProvider) ServiceLocator
				.getService(IContextProvider.class);
		Context context = contextProvider.getContext();
		preferences = context.getSharedPreferences(PREFS_NAME, 0);
		eventManager = (IEventManager) ServiceLocator.getService(IEventManager.class);
		preferences.registerOnSharedPreferenceChangeListener(new PreferenceChangeListener(this));
	}
	
	/**
	 * Prefixes the level name so equal keys at different levels do not collide; for example
	 * Level.UI and "color" give "UI$$color".
	 */
	private static String buildKey(Level level, String key){
		return level.name() + "$$" + key;
	}
	
	@Override
	public void saveString(Level level, String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(buildKey(level, key), value);
		editor.commit();
		eventManager.onPreferenceChanged(level, key);
	}

	/**
	 * Fires the change event even when the key was absent.
	 */
	@Override
	public void clear(Level level, String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(buildKey(level, key));
		editor.commit();
		eventManager.onPreferenceChanged(level, key);
	}

	@Override
	public boolean contains(Level level, String key) {
		return preferences.contains(buildKey(level, key));
	}

	@Override
	public void saveInt(Level level, String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(buildKey(level, key), value);
		editor.commit();
		eventManager.onPreferenceChanged(level, key);
	}

	@Override
	public void saveLong(Level level, String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(buildKey(level, key), value);
		editor.commit();
		eventManager.onPreferenceChanged(level, key);
	}

	@Override
	public void saveBoolean(Level level, String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(buildKey(level, key), value);
		editor.commit();
		eventManager.onPreferenceChanged(level, key);
	}

	/**
	 * The short getters default to null, 0, 0L and false; SharedPreferences throws
	 * ClassCastException if the stored value has another type.
	 */
	@Override
	public String getStringSetting(Level level, String key) {
		return getStringSetting(level, key, null);
	}

	@Override
	public String getStringSetting(Level level, String key, String defaultValue) {
		return preferences.getString(buildKey(level, key), defaultValue);
	}

	@Override
	public int getIntSetting(Level level, String key) {
		return getIntSetting(level, key, 0);
	}

	@Override
	public int getIntSetting(Level level, String key, int defaultValue) {
		return preferences.getInt(buildKey(level, key), defaultValue);
	}

	@Override
	public long getLongSetting(Level level, String key) {
		return getLongSetting(level, key, 0);
	}

	@Override
	public long getLongSetting(Level level, String key, long defaultValue) {
		return preferences.getLong(buildKey(level, key), defaultValue);
	}

	@Override
	public Boolean getBooleanSetting(Level level, String key) {
		return getBooleanSetting(level, key, false);
	}

	@Override
	public Boolean getBooleanSetting(Level level, String key,
			boolean defaultValue) {
		return preferences.getBoolean(buildKey(level, key), defaultValue);
	}
}
