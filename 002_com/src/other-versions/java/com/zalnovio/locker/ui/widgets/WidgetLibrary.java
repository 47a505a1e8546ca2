/*
 * Widget library behind IWidgetLibrary. The widget list joins rows from WidgetDB with entries from
 * the theme's widgets JSON file. Widgets are built from JSON definitions through IBuilder. A
 * widget's definition can be turned back into JSON of the same shape. Widget classes are
 * registered in the table under their class name and builder root package. setAsWidget saves a
 * type and package definition in UI preferences under "<id>_widget". Each method looks up its
 * services from ServiceLocator when it runs.
 */
package com.zalnovio.locker.ui.widgets;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.ITheme.FileType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget library. Lists the widgets registered in the database together with
 * those the current theme declares in its widgets JSON file.
 * 
 */
public class WidgetLibrary implements IWidgetLibrary {
	
	static final ILockerManager lockerManager = (ILockerManager) ServiceLocator
			.getService(ILockerManager.class);

	/**
	 * The two sources fail independently: a database error is logged and the theme file is still
	 * read, and a theme error is printed while the database entries are kept.
	 */
	public List getAvailableWidgets(ITheme currentTheme) {
		ArrayList list = new ArrayList();
		try {
			IDBManager dbManager = (IDBManager) ServiceLocator.getService(IDBManager.class);
			WidgetDB table = (WidgetDB) dbManager.getTable(WidgetDB.TABLE_NAME);
			list.addAll(table.getRegisteredWidgets());
		}
		catch(Exception ex) {
			Logger.log(LogLevel.ERROR, ex);
		}
		
		try {
			InputStream in = currentTheme.getStream(FileType.WIDGETS, null);
			StringBuilder b = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			String line;
			// Lines are joined without separators, which is enough for JSON parsing.
			while ((line = r.readLine()) != null) {
				b.append(line);
			}
			JSONObject obj = new JSONObject(b.toString());
			// When there is no "widgets" array, only database entries are returned; getJSONObject
			// throws on a non-object entry, which stops the loop but keeps the entries already
			// added.
			JSONArray array = obj.optJSONArray("widgets");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject info = array.getJSONObject(i);
					list.add(new JsonWidgetInfo(info));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public IViewProvider inflateWidget(JSONObject info, ITheme theme) {
		IBuilder builder = (IBuilder) ServiceLocator.getService(IBuilder.class);
		// The cast throws ClassCastException if the built object is not an IViewProvider.
		IViewProvider item = (IViewProvider) builder.Build(new ComponentDefinition(info), theme);
		return item;
	}

	/**
	 * Writes id, args, type, packageName, version and specific; if a put fails, the partly filled
	 * object is still returned.
	 */
	public JSONObject createDefinition(IViewProvider widget) {
		JSONObject config = new JSONObject();
		IComponentDefinition definition = widget.getDefinition();
		try {
			config.put("id", definition.getId());
			config.put("args", definition.getArgs());
			config.put("type", definition.getClassName());
			config.put("packageName", definition.getPackageName());
			config.put("version", definition.getPackageVersion());
			config.put("specific", definition.mustBeSpecific());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return config;
	}

	public void registerWidget(Class class1, String title, String description, int iconResourceId) {
		IDBManager dbManager = (IDBManager) ServiceLocator.getService(IDBManager.class);
		WidgetDB table = (WidgetDB) dbManager.getTable(WidgetDB.TABLE_NAME);
		IBuilder builder = (IBuilder) ServiceLocator.getService(IBuilder.class);
		// The row key is the class name plus the root package the builder finds for the class.
		table.registerType(title, description, class1.getName(), builder.getRootPackageName(class1), iconResourceId);
	}
	
	public boolean unregisterWidget(Class class1) {
		IDBManager dbManager = (IDBManager) ServiceLocator.getService(IDBManager.class);
		WidgetDB table = (WidgetDB) dbManager.getTable(WidgetDB.TABLE_NAME);
		IBuilder builder = (IBuilder) ServiceLocator.getService(IBuilder.class);
		// Uses the same class name and root package key as registerWidget, so it removes what that
		// call stored.
		return table.unregisterType(class1.getName(), builder.getRootPackageName(class1));
	}
	
	public void setAsWidget(Class class1, int widgetId, boolean forceSet) {
		// Example: widgetId 3 gives the key "3_widget" and the flag key "3_widget_set".
		String widgetSettings = String.valueOf(widgetId) + "_widget";
		JSONObject definition = new JSONObject();
		try {
			definition.put("type", class1.getName());
			// Unlike registerWidget, this uses the class's own package, not the builder's root
			// package.
			definition.put("packageName", class1.getPackage().getName());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		IPreferencesManager prefs = (IPreferencesManager) ServiceLocator.getService(IPreferencesManager.class);
		boolean set = forceSet;
		if(!forceSet) {
			// Without forceSet, the definition is saved only while the "_set" flag reads false;
			// this method never writes that flag.
			if(!prefs.getBooleanSetting(Level.UI, widgetSettings + "_set")) {
				set = true;
			}
		}
		if(set) {
			prefs.saveString(Level.UI, widgetSettings, definition.toString());
		}
		
	}
}
