/*
 * Keeps the catalogue of widgets a theme can offer and remembers which widget is placed in each
 * numbered container. getAvailableWidgets merges rows from the "widgets" database table with the
 * "widgets" array in the theme's WIDGETS file, and wraps each theme entry as an IWidgetInfo backed
 * by its JSON. A placed widget is saved at UI preference level as a JSON definition under
 * "<id>_widget", next to a boolean flag "<id>_widget_set". createDefinition writes that JSON and
 * getViewProvider rebuilds it through the builder. The constructor subscribes to preference
 * changes, and onChange passes changes to those keys on to Runnables registered per container id.
 */
package com.zalnovio.locker.ui.widgets;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IDescribeMyself;
import com.zalnovio.locker.manager.EventHelper;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IEventManager.Executor;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.ITheme.FileType;
import com.zalnovio.locker.ui.ImageFormat;
import com.zalnovio.locker.widgets.IViewProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetLibrary implements IWidgetLibrary, IOnPreferenceChangedListener {

	/**
	 * Resolved once, when the class loads. Icon lookups then use whatever theme is current at the
	 * time of the call, not the theme in use when the info object was created.
	 */
	final static ILockerManager _manager = ServiceLocator.getService(ILockerManager.class);
	
	/**
	 * Listeners are keyed by the container id as a decimal string, the same form onChange cuts out
	 * of the preference key.
	 */
	private final EventHelper<String, Runnable> changeEvents;

	public WidgetLibrary() {
		this.changeEvents = new EventHelper<String, Runnable>();

		final IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
		// Every instance registers itself here with priority -1. Without this, onChange would
		// never run and registered callbacks would never fire.
		eventManager.addEvent(IOnPreferenceChangedListener.class, this, -1);
	}

	@Override
	public List<IWidgetInfo> getAvailableWidgets(final ITheme theme) {
		final ArrayList<IWidgetInfo> widgets = new ArrayList<IWidgetInfo>();

		// A database failure is only logged, and the theme file is still read, so the result can
		// hold theme entries alone.
		try {
			final IDBManager dbManager = ServiceLocator.getService(IDBManager.class);
			final WidgetDB db = (WidgetDB) dbManager.getTable("widgets");
			widgets.addAll(db.getRegisteredWidgets());
		} catch (final Exception ex) {
			Logger.log(LogLevel.ERROR, ex);
		}

		try {
			// The whole stream is read line by line and joined without line breaks, which JSON
			// tolerates. Any failure here, such as a missing stream or malformed JSON, is printed
			// and ends reading. The list is returned with whatever was added before the failure.
			final InputStream is = theme.getStream(FileType.WIDGETS, null);
			final StringBuilder builder = new StringBuilder();
			final BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;

			while ((line = in.readLine()) != null) {
				builder.append(line);
			}

			// optJSONArray gives null when the key is missing or is not an array. In that case
			// only the database entries are returned.
			final JSONArray jArray = new JSONObject(builder.toString()).optJSONArray("widgets");

			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					widgets.add(createWidgetInfo(jArray.getJSONObject(i)));
				}
			}

			return widgets;
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return widgets;
	}

	/**
	 * Each getter reads the JSON object at call time rather than copying values up front. The keys
	 * "type", "packageName", "version", "specific" and "args" are the ones createDefinition
	 * writes, so a stored definition reads back the same way. Missing string keys come back as
	 * empty strings, a missing version as 0, and a missing "specific" as false.
	 */
	static IWidgetInfo createWidgetInfo(final JSONObject widget) {
		return new IWidgetInfo() {

			@Override
			public String getName() {
				return widget.optString("name");
			}

			@Override
			public String getDescription() {
				return widget.optString("description");
			}

			@Override
			public Drawable getIcon(ImageFormat format) {
				final ITheme theme = _manager.getTheme();
				// With no current theme the icon is null. A missing "icon" key passes null to
				// getBitmap.
				return theme != null ? theme.getBitmap(widget.optString("icon", null), format) : null;
			}

			@Override
			public int getId() {
				return widget.optInt("id");
			}

			@Override
			public JSONObject getArgs() {
				return widget.optJSONObject("args");
			}

			@SuppressWarnings("unchecked")
			public <T> T getProperty(String key, T defaultValue) {
				Object val = widget.opt(key);
				if (val == null) {
					val = defaultValue;
				}

				return (T) val;
			}

			@Override
			public String getClassName() {
				return widget.optString("type");
			}

			@Override
			public String getPackageName() {
				return widget.optString("packageName");
			}

			@Override
			public double getPackageVersion() {
				return widget.optDouble("version", 0);
			}

			@Override
			public boolean mustBeSpecific() {
				return widget.optBoolean("specific");
			}
		};
	}

	@Override
	public IViewProvider inflateWidget(final JSONObject obj, final ITheme theme) {
		final IBuilder builder = ServiceLocator.getService(IBuilder.class);
		// The built component is cast to IViewProvider. A definition that builds some other type
		// throws ClassCastException.
		return (IViewProvider) builder.Build(ComponentDefinition.create(obj, theme), theme);
	}

	@Override
	public JSONObject createDefinition(final IViewProvider provider) {
		final JSONObject obj = new JSONObject();
		final IComponentDefinition definition = provider.getDefinition();

		try {
			obj.put("id", definition.getId());
			obj.put("args", definition.getArgs());
			obj.put("type", definition.getClassName());
			obj.put("packageName", definition.getPackageName());
			obj.put("version", definition.getPackageVersion());
			obj.put("specific", definition.mustBeSpecific());

			if (provider instanceof IDescribeMyself) {
				obj.put("name", ((IDescribeMyself) provider).getName());
				obj.put("description", ((IDescribeMyself) provider).getDescription());
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public void storeViewProvider(int id, IViewProvider provider) {
		final String mPrefKey = String.valueOf(id) + "_widget";
		IPreferencesManager mPrefManager = ServiceLocator.getService(IPreferencesManager.class);

		// Clearing sets the flag to false before it removes the stored definition. Saving sets the
		// flag to true before it writes the JSON, so listeners see the flag change first.
		if (provider == null) {
			mPrefManager.saveBoolean(Level.UI, mPrefKey + "_set", false);
			mPrefManager.clear(Level.UI, mPrefKey);
		} else {
			mPrefManager.saveBoolean(Level.UI, mPrefKey + "_set", true);
			final IWidgetLibrary widgetLibrary = ServiceLocator.getService(IWidgetLibrary.class);
			JSONObject ser = widgetLibrary.createDefinition(provider);
			try {
				mPrefManager.saveString(Level.UI, mPrefKey, ser.toString(0));
			} catch (final JSONException e) {
				Logger.log(LogLevel.ERROR, e);
			}
		}
	}

	@Override
	public IViewProvider getViewProvider(int id, final ITheme theme) {
		final String mPrefKey = String.valueOf(id) + "_widget";
		IPreferencesManager mPrefManager = ServiceLocator.getService(IPreferencesManager.class);
		// When nothing is stored the result is null. Malformed stored JSON is logged and also
		// gives null.
		String json = mPrefManager.getStringSetting(Level.UI, mPrefKey);
		if (json != null) {
			try {
				return inflateWidget(new JSONObject(json), theme);
			} catch (final JSONException e) {
				Logger.log(LogLevel.ERROR, e);
			}
		}
		return null;
	}
	
	@Override
	public boolean hasViewProvider(int id) {
		final String mPrefKey = String.valueOf(id) + "_widget";
		IPreferencesManager mPrefManager = ServiceLocator.getService(IPreferencesManager.class);
		// Only the "_set" flag is checked, not whether a definition is actually stored under the
		// main key.
		return mPrefManager.getBooleanSetting(Level.UI, mPrefKey + "_set", false);
	}

	@Override
	public void registerViewProviderChanged(int id, Runnable callback) {
		changeEvents.addListener(Integer.toString(id), callback);
	}

	@Override
	public void unregisterViewProviderChanged(int id, Runnable callback) {
		changeEvents.removeListener(Integer.toString(id), callback);
	}
	
	public void registerWidget(final Class<? extends IViewProvider> type, final String name,
									final String description, final int resourceId) {
		final WidgetDB db = (WidgetDB) ServiceLocator.getService(IDBManager.class).getTable("widgets");
		final IBuilder builder = ServiceLocator.getService(IBuilder.class);
		// The root package comes from the builder, while setAsWidget stores the class's plain Java
		// package.
		db.registerType(name, description, type.getName(), builder.getRootPackageName(type), resourceId);
	}
	
	public boolean unregisterWidget(final Class<? extends IViewProvider> type) {
		final WidgetDB db = (WidgetDB) ServiceLocator.getService(IDBManager.class).getTable("widgets");
		final IBuilder builder = ServiceLocator.getService(IBuilder.class);
		return db.unregisterType(type.getName(), builder.getRootPackageName(type));
	}
	
	/**
	 * Stores a minimal definition made of the class name and package only. Without force, it
	 * writes only when the container's "_set" flag is not true. The flag itself is not written
	 * here, so hasViewProvider keeps returning its earlier value.
	 */
	public void setAsWidget(Class<? extends IViewProvider> type, int containerId, boolean force) {
		final String PREF_KEY = String.valueOf(containerId) + "_widget";
		final IPreferencesManager prefs = ServiceLocator.getService(IPreferencesManager.class);
		
		if (type != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", type.getName());
				obj.put("packageName", type.getPackage().getName());
			} catch (JSONException e) {
				Logger.e(e);
			}
			
			if (!force) {
				// Make sure there is no other widget
				force = !prefs.getBooleanSetting(Level.UI, PREF_KEY + "_set");
			}
			
			if (force) {
				prefs.saveString(Level.UI, PREF_KEY, obj.toString());
			}
		} else {
			// A null type removes both the flag and the definition, which reads like an unset
			// container.
			prefs.clear(Level.UI, PREF_KEY + "_set");
			prefs.clear(Level.UI, PREF_KEY);
		}
	}
	
	@Override
	public void onChange(Level level, String key) {
		// The id is the text before the first underscore. For "12_widget" and for "12_widget_set",
		// callbacks registered for 12 fire, so one storeViewProvider call can trigger them twice.
		if (level.equals(Level.UI) && key.contains("_widget")) {
			String id = key.substring(0, key.indexOf('_'));
			changeEvents.fireEvent(id, new Executor<Runnable>() {
				@Override
				public void Execute(Runnable event) {
					event.run();
				}
			});
		}
	}
}
