/*
 * Stores typed settings in one private SharedPreferences file and sends each change through the
 * event manager to IOnPreferenceChangedListener subscribers. Every stored key is prefixed with its
 * level as "<level>$$<key>", so the same key can hold separate values per level. Callers can use
 * the typed save and get methods directly. They can also pass a JSON definition with "key" and
 * optional "level", "type" and "default" fields, which save and get map onto those typed methods.
 * The preference listener registered in the constructor splits stored keys back into level and key
 * before notifying.
 */
package com.zalnovio.locker.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;

import org.json.JSONObject;

/**
 * This class implements saving and loading types to and from shared
 * preferences
 *
 */
public class PreferencesManager implements IPreferencesManager {
	public static final String PREFS_NAME = "Conduit.Locker";

	/**
	 * Value kinds a JSON definition's "type" field may name; the text must match a constant
	 * exactly, because getType reads it with valueOf.
	 */
	public static enum SettingsType {
		String, Integer, Boolean, Long
	}

	// The shared preferences we're modifying.
	private final SharedPreferences mLockerPreferences;
	private final IEventManager mEventManager;

	public PreferencesManager() {
		// Both services must already be registered with the ServiceLocator when this constructor
		// runs, since they are fetched once here and kept for the object's life.
		mLockerPreferences = ServiceLocator.getService(IContextProvider.class).getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mEventManager = ServiceLocator.getService(IEventManager.class);

		mLockerPreferences.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// The split limit of 2 keeps any later "$$" inside the key part, e.g.
				// "SHARED$$a$$b" gives level SHARED and key "a$$b". A stored key without "$$"
				// leaves a one-element array, so keys[1] throws. An unknown level prefix makes
				// valueOf throw. Either failure is logged and no event is fired.
				try {
					// stored keys have the form "<level>$$<key>"
					String[] keys = key.split("\\$\\$", 2);
					onPreferenceChanged(IPreferencesManager.Level.valueOf(keys[0]), keys[1]);
				} catch (Throwable ex) {
					Logger.log(LogLevel.ERROR, ex);
				}
			}
		});
	}

	/**
	 * Hands the level and the key without its prefix to the event manager, which runs the executor
	 * for IOnPreferenceChangedListener subscribers.
	 */
	private void onPreferenceChanged(final Level level, final String key) {
		mEventManager.fireEvent(IOnPreferenceChangedListener.class, new IEventManager.Executor<IOnPreferenceChangedListener>() {
			@Override
			public void Execute(IOnPreferenceChangedListener event) {
				event.onChange(level, key);
			}
		});
	}

	/**
	 * SHARED and "recenttask0" give "SHARED$$recenttask0". Reads, writes, contains and clear all
	 * go through this method, so they agree on the stored name.
	 */
	String buildKey(Level level, String key) {
		return level.name() + "$$" + key;
	}

	/**
	 * A missing level defaults to SHARED; a name that is not a Level constant throws
	 * IllegalArgumentException to the caller.
	 */
	private Level getLevel(String value) {
		return value != null ? Level.valueOf(value) : Level.SHARED;
	}

	/**
	 * A missing type defaults to String; an unknown name throws IllegalArgumentException like
	 * getLevel.
	 */
	private SettingsType getType(String value) {
		return value != null ? SettingsType.valueOf(value) : SettingsType.String;
	}

	@Override
	public void save(JSONObject prefDefinition, Object value) {
		Level eLevel = getLevel(prefDefinition.optString("level", null));
		SettingsType type = getType(prefDefinition.optString("type", null));
		String prefKey = prefDefinition.optString("key");

		// A null value removes the entry instead of storing anything, and clear still fires a
		// change event.
		if (value == null) {
			clear(eLevel, prefKey);
		} else {
			switch (type) {
				case String: {
					saveString(eLevel, prefKey, String.valueOf(value));
					break;
				}
				// A value that is not an Integer is parsed from its text, e.g. the string "42" or
				// a Long 42 both become 42. Text that is not an int throws NumberFormatException
				// to the caller.
				case Integer: {
					Integer iVal = null;
					if (value instanceof Integer) {
						iVal = (Integer) value;
					} else {
						iVal = Integer.parseInt(value.toString());
					}
					saveInt(eLevel, prefKey, iVal);
					break;
				}
				// Any text other than "true", ignoring case, becomes false, so "yes" or "1" store
				// false.
				case Boolean: {
					Boolean bVal = null;
					if (value instanceof Boolean) {
						bVal = (Boolean) value;
					} else {
						bVal = Boolean.parseBoolean(value.toString());
					}

					saveBoolean(eLevel, prefKey, bVal);
					break;
				}
				// An Integer 5 is not a Long, so it goes through toString and is stored as 5L.
				case Long: {
					Long lVal = null;
					if (value instanceof Long) {
						lVal = (Long) value;
					} else {
						lVal = Long.parseLong(value.toString());
					}
					saveLong(eLevel, prefKey, lVal);
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public Object get(JSONObject prefDefinition) {
		Level eLevel = getLevel(prefDefinition.optString("level", null));
		SettingsType type = getType(prefDefinition.optString("type", null));
		Object defaultValue = null;
		// JSONObject coerces the default to the declared type, e.g. a "5" string becomes 5 for
		// Integer. Without a "default" field, the no-default getters below supply 0, false, 0 or
		// null.
		if (prefDefinition.has("default")) {
			switch (type) {
				case Integer: {
					defaultValue = prefDefinition.optInt("default");
					break;
				}

				case Boolean: {
					defaultValue = prefDefinition.optBoolean("default");
					break;
				}
				case Long: {
					defaultValue = prefDefinition.optLong("default");
					break;
				}
				default: {
					defaultValue = prefDefinition.optString("default", null);
					break;
				}
			}
		}

		String prefKey = prefDefinition.optString("key");

		Object setting = null;
		// If the stored value has another type than the definition names, the SharedPreferences
		// getter throws ClassCastException, which is not caught here.
		switch (type) {
			case Integer:
				setting = defaultValue == null ? getIntSetting(eLevel, prefKey) : getIntSetting(eLevel, prefKey, (Integer) defaultValue);
				break;
			case Boolean:
				setting = defaultValue == null ? getBooleanSetting(eLevel, prefKey) : getBooleanSetting(eLevel, prefKey,
						(Boolean) defaultValue);
				break;
			case Long:
				setting = defaultValue == null ? getLongSetting(eLevel, prefKey) : getLongSetting(eLevel, prefKey,
						(Long) defaultValue);
				break;

			default:
				setting = defaultValue == null ? getStringSetting(eLevel, prefKey) : getStringSetting(eLevel, prefKey,
						(String) defaultValue);
				break;
		}
		return setting;
	}

	@Override
	public void saveString(Level level, String key, String value) {

		// commit applies the change synchronously before the event is fired, so a listener reading
		// the key sees the new value.
		Editor editor = mLockerPreferences.edit();
		String bKey = buildKey(level, key);
		editor.putString(bKey, value);
		editor.commit();
		onPreferenceChanged(level, key);
	}

	@Override
	public void clear(Level level, String key) {

		Editor editor = mLockerPreferences.edit();
		editor.remove(buildKey(level, key));
		editor.commit();
		onPreferenceChanged(level, key);
	}

	/**
	 * Only the prefixed key is checked, so a key saved under another level reports false.
	 */
	@Override
	public boolean contains(Level level, String key) {
		return mLockerPreferences.contains(buildKey(level, key));
	}

	@Override
	public void saveInt(Level level, String key, int value) {

		Editor editor = mLockerPreferences.edit();
		editor.putInt(buildKey(level, key), value);
		editor.commit();
		onPreferenceChanged(level, key);
	}

	@Override
	public void saveLong(Level level, String key, long value) {

		Editor editor = mLockerPreferences.edit();
		editor.putLong(buildKey(level, key), value);
		editor.commit();
		onPreferenceChanged(level, key);
	}

	@Override
	public void saveBoolean(Level level, String key, boolean value) {

		Editor editor = mLockerPreferences.edit();
		editor.putBoolean(buildKey(level, key), value);
		editor.commit();
		onPreferenceChanged(level, key);
	}

	@Override
	public String getStringSetting(Level level, String key) {
		return getStringSetting(level, key, null);
	}

	@Override
	public String getStringSetting(Level level, String key, String defValue) {
		return mLockerPreferences.getString(buildKey(level, key), defValue);
	}

	@Override
	public int getIntSetting(Level level, String key) {
		return getIntSetting(level, key, 0);
	}

	@Override
	public int getIntSetting(Level level, String key, int defValue) {
		return mLockerPreferences.getInt(buildKey(level, key), defValue);
	}

	@Override
	public long getLongSetting(Level level, String key) {
		return getLongSetting(level, key, 0);
	}

	@Override
	public long getLongSetting(Level level, String key, long defValue) {
		return mLockerPreferences.getLong(buildKey(level, key), defValue);
	}

	@Override
	public Boolean getBooleanSetting(Level level, String key) {
		return getBooleanSetting(level, key, false);
	}

	@Override
	public Boolean getBooleanSetting(Level level, String key, boolean defValue) {
		return mLockerPreferences.getBoolean(buildKey(level, key), defValue);
	}
}
