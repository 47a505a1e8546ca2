/*
 * Writes its first argument to one configured preference key after converting it to the configured
 * type, or clears the key when there is no value.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;

public class SetPreferenceAction extends ActionBase {
	public static enum SettingsType {
		String,
		Integer,
		Boolean,
		Long
	}
	
	private Level level;
	private SettingsType settingsType;
	private String key;
	private IPreferencesManager preferences;
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		preferences=(IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class);
		// A missing level or type falls back to SHARED or String; a name that matches no constant
		// makes Enum.valueOf throw.
		String stringLevel=getArgs().optString("level",null);
		if (stringLevel!=null)
			level=Enum.valueOf(Level.class, stringLevel);
		else 
			level=Level.SHARED;
		String typeString=getArgs().optString("type",null);
		if (typeString!=null) 
			settingsType=Enum.valueOf(SettingsType.class, typeString);
		else 
			settingsType=SettingsType.String;
		
		key=getArgs().optString("key");
	}
	
	@Override
	public void execute(Object sender, Object... args) {
		Object value=null;
		if (args.length>0)
			value=args[0];
		// No arguments and a null first argument both clear the key rather than store anything.
		if (value==null) {
			preferences.clear(level, key);
		} else {
			switch (settingsType) {
			case String:
				preferences.saveString(level, key, value.toString());
				break;
			case Integer:
				Integer i;
				if (value instanceof Integer) {
					i=(Integer) value;
				} else {
					// A value that isn't already an Integer is parsed from its text, so the string
					// 42 is stored as 42 while abc throws NumberFormatException. Long values are
					// handled the same way below.
					i=Integer.parseInt(value.toString());
				}
				preferences.saveInt(level, key, i);
				break;
			case Boolean:
				Boolean b;
				if (value instanceof Boolean) {
					b=(Boolean) value;
				} else {
					// parseBoolean yields true only for true in any letter case, so yes or 1 store
					// false.
					b=Boolean.parseBoolean(value.toString());
				}
				preferences.saveBoolean(level, key, b);
				break;
			case Long:
				Long l;
				if (value instanceof Long) {
					
					l=(Long) value;
				} else {
					l=Long.parseLong(value.toString());
				}
				preferences.saveLong(level, key, l);
				break;
			default:
				break;
			}
		}
		
	}

	

}
