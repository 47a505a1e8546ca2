/*
 * Wraps one component entry from a JSON layout description and turns it into a built object
 * through an IBuilder. create first reads a "layout" name, loads that layout file from the theme,
 * and uses it when it parses and has a "type" key; otherwise it wraps the given object itself. The
 * static build overloads call create and then pass the definition either to the supplied builder
 * or to the one registered with ServiceLocator. They return null only when the input object is
 * null.
 */
package com.zalnovio.locker;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.themes.ITheme;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ComponentDefinition implements IComponentDefinition {

	private final String mClassName;
	private final String mPackageName;
	private final JSONObject mArgs;
	private final int mId;
	/**
	 * Keeps the whole source object so getProperty can read keys beyond the fixed fields.
	 */
	private final JSONObject def;
	private final double mVersion;
	private final boolean mSpecific;

	public ComponentDefinition(JSONObject obj) {
		// Missing keys leave type and package null, id 0, version 0 and specific false.
		mClassName = obj.optString("type", null);
		mPackageName = obj.optString("packageName", null);

		mArgs = obj.optJSONObject("args");
		mId = obj.optInt("id");
		mVersion = obj.optDouble("version", 0);
		mSpecific = obj.optBoolean("specific");
		def = obj;
	}

	@SuppressWarnings("unchecked")
	public <T> T build(IBuilder builder, ITheme theme) {
		return (T) builder.Build(this, theme);
	}

	public static <T> T build(JSONObject obj, ITheme theme) {
		ComponentDefinition def = create(obj, theme);
		if (def == null) {
			return null;
		}
		IBuilder builder = ServiceLocator.getService(IBuilder.class);
		return def.build(builder, theme);
	}
	
	public static <T> T build(JSONObject obj, IBuilder builder, ITheme theme) {
		ComponentDefinition def = create(obj, theme);
		if (def == null) {
			return null;
		}
		return def.build(builder, theme);
	}

	public static JSONObject getJSON(ITheme theme, ITheme.FileType type, String name) {
		JSONObject layoutJson = null;
		try {
			InputStream is = theme.getStream(type, name);
			if (is != null) {
				StringBuilder total = new StringBuilder();
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = r.readLine()) != null) {
					total.append(line);
				}

				// Lines are joined without separators before parsing; any read or parse failure is
				// printed and yields null.
				layoutJson = new JSONObject(total.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return layoutJson;
	}

	public static ComponentDefinition create(JSONObject obj, ITheme theme) {

		ComponentDefinition def = null;
		if (obj != null) {
			String layout = obj.optString("layout", null);
			if (layout != null) {
				JSONObject jObj = getJSON(theme, ITheme.FileType.LAYOUT, layout);
				if (jObj != null && jObj.has("type")) {
					def = new ComponentDefinition(jObj);
				}
			}
			if (def == null) {
				def = new ComponentDefinition(obj);
			} 
		}
		return def;
	}

	@Override
	public int getId() {
		return mId;
	}
	
	@Override
	public JSONObject getArgs() {
		return mArgs;
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(String name, T defVal) {
		// A key holding JSON null yields the library's NULL marker rather than Java null, so only
		// a missing key falls back to defVal.
		Object res = def.opt(name);
		if (res == null) {
			res = defVal;
		}
		return (T)res;
	}

	@Override
	public String getClassName() {
		return mClassName;
	}

	@Override
	public String getPackageName() {
		return mPackageName;
	}

	@Override
	public double getPackageVersion() {
		return mVersion;
	}

	@Override
	public boolean mustBeSpecific() {
		return mSpecific;
	}
}
