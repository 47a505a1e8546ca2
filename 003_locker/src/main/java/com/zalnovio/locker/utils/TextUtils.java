package com.zalnovio.locker.utils;

import com.zalnovio.locker.helpers.TextTemplate;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text helpers for JSON templates.
 */
public class TextUtils {

	/**
	 * Fills every text value of template, also in nested objects, with the "{name}" or
	 * "{name,default}" values that args holds.
	 */
	public static void parseArgs(JSONObject args, JSONObject template) throws JSONException {
		HashMap<String, Object> values = new HashMap<String, Object>();
		if (args != null) {
			for (Iterator<String> keys = args.keys(); keys.hasNext();) {
				String key = keys.next();
				values.put(key, args.get(key));
			}
		}
		fill(values, template);
	}

	private static void fill(HashMap<String, Object> values, JSONObject template) throws JSONException {
		for (Iterator<String> keys = template.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = template.get(key);
			if (value instanceof String)
				template.put(key, new TextTemplate(key, (String) value).getCommand(values));
			else if (value instanceof JSONObject)
				fill(values, (JSONObject) value);
		}
	}
}
