/*
 * Exposes one stored preference as a value. onInitComplete reads level, type, default and key from
 * the args. setValue then stores the value by type, or clears it on null, and runs the configured
 * action. getValue reads the value back, with the default when one was given. onInitComplete must
 * run first, because both accessors use the manager, type and key it sets.
 */
package com.zalnovio.locker.values;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;

public class PreferencesValue extends ValueBase {

	/**
	 * The "type" arg must match one of these names exactly, since Enum.valueOf throws
	 * IllegalArgumentException for any other string.
	 */
	public enum SettingsType {
		String,
		Integer,
		Boolean,
		Long 
	}

	private IPreferencesManager manager;
	private IPreferencesManager.Level level;
	private SettingsType type;
	private String key;
	/**
	 * Null when the args have no "default", and then the getters without a default are used.
	 */
	private Object defaultValue;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		manager = (IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class);
		// A missing level falls back to SHARED, and a missing type to String.
		String level = getArgs().optString("level", null);
		if (level != null) {
			this.level = Level.valueOf(Level.class, level);
		} else {
			this.level = Level.SHARED;
		}
		String type = getArgs().optString("type", null);
		if (type != null) {
			this.type = SettingsType.valueOf(SettingsType.class, type);
		} else {
			this.type = SettingsType.String;
		}
		// Parsed only after the type is known, so a default of 5 is stored as an Integer for
		// Integer and as a Long for Long.
		if (getArgs().has("default")) {
			switch (this.type) {
			case Boolean:
				defaultValue = getArgs().optBoolean("default");
				break;
			case Integer:
				defaultValue = getArgs().optInt("default");
				break;
			case String:
				defaultValue = getArgs().optString("default", null);
				break;
			case Long:
				defaultValue = getArgs().optLong("default");
				break;
			}	
		}
		this.key = getArgs().optString("key");
	}
	
	@Override
	public void setValue(Object value) {
		// Null clears the key; a Long is stored as text, so 42L is saved as "42", and a value of
		// the wrong class fails its cast.
		if (value == null) {
			manager.clear(level, key);
		} else {
			switch(type) {
				case Boolean:
					manager.saveBoolean(level, key, (Boolean)value);
					break;
				case Integer:
					manager.saveInt(level, key, (Integer)value);
					break;
				case Long:
				case String:
					manager.saveString(level, key, String.valueOf(value));
					break;
			}
		}
		// The action gets the new value as its single argument, null included after a clear.
		executeAction(value);
	}

	@Override
	public Object getValue() {
		Object value = null;
		switch(type) {
			case Boolean:
				value = (defaultValue == null) ? 
						manager.getBooleanSetting(level, key) : 
						manager.getBooleanSetting(level, key, (Boolean)defaultValue);
				break;
			case Integer:
				value = (defaultValue == null) ? 
						manager.getIntSetting(level, key) : 
						manager.getIntSetting(level, key, (Integer)defaultValue);
				break;
			// Covers String and Long, so a Long setting is read back as a String.
			default:
				value = (defaultValue == null) ? 
						manager.getStringSetting(level, key) : 
						manager.getStringSetting(level, key, String.valueOf(defaultValue));
				break;
		}
		return value;
	}
}
