/*
 * Utility routines for org.json trees built around dotted paths. getMap flattens a tree into a map
 * from path to value, and findItem walks the same kind of path back down, with $-prefixed segments
 * selecting array members or array facts. findObject, findArray and findString are typed wrappers
 * that return null on a type mismatch. merge, cloneJSONObject and pushItem build new objects or
 * reorder arrays, and they log JSON failures through Logger instead of throwing them.
 */
package com.zalnovio.locker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelpers {
	
	public static Map<String, Object> getMap(Object object) {
		HashMap<String,Object> map = new HashMap<String, Object>();
		addProperties(map, "", object);
		
		return map;
	}
	
	private static void addProperties(HashMap<String,Object> properties, String path, Object value)
	{
		if (value != null) {
			// The top value is stored under $root; for example {"a":[5,6]} yields $root, a,
			// a.$empty=false, a.$length=2, a.$0=5, a.$1=6 and a.$last=6.
			properties.put(path.length() == 0 ? "$root" : path, value);
		}

		if (value instanceof JSONObject) {

			if (path.length() > 0) {
				path += ".";
			}
			JSONObject obj = (JSONObject) value;
			Iterator<?> i = obj.keys();
			while (i.hasNext()) {
				String key = (String) i.next();
				Object val = obj.opt(key);
				addProperties(properties, path + key, val);
			}
		}
		

		else if (value instanceof JSONArray) {

			if (path.length() > 0) {
				path += ".";
			}
			JSONArray arr = (JSONArray) value;

			properties.put(path + "$empty", arr.length() == 0);

			properties.put(path + "$length", arr.length());

			// pos counts only non-null entries, so $N numbering skips nulls, and $last is added
			// only when the final entry is non-null.
			int pos = 0;

			for (int i = 0; i < arr.length(); i++) {
				if (!(arr.isNull(i))) {
					Object val = arr.opt(i);
					addProperties(properties, path + "$" + (pos++), val);
					if (i == arr.length() - 1) {
						addProperties(properties, path + "$last", val);
					}
				}
			}
		}
	}	

	public static JSONObject merge(JSONObject... objects) {
		JSONObject res = new JSONObject();
		// On duplicate keys, later objects overwrite earlier ones.
		for (JSONObject obj : objects) {
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Object val = obj.opt(key);
				try {
					res.put(key, val);
				} catch (JSONException e) {
					Logger.log(Logger.LogLevel.ERROR, e);
				}
			}
		}
		return res;
	}

	public static class ItemLocationInfo {
		public JSONObject host;
		public String key;
	}
	
	public static Object findItem(JSONObject obj, String key) {
		return findItem(obj, key, new ItemLocationInfo());
	}
	
	public static Object findItem(JSONObject obj, String key, ItemLocationInfo outInfo) {
		Object res = null;
		if (key == null || key.length() == 0) {
			res = obj;
		} else {
			// Example: "list.$0.name" reads list, then entry 0 of that array through the $
			// segment, then name inside that entry.
			String[] keys = key.split("\\.");
			for (int i = 0; i < keys.length; i++) {
				res = obj.opt(keys[i]);
				if (res == null) {
					return null;
				}

				if (i == keys.length - 1) {
					outInfo.host = obj;
					outInfo.key = keys[i];
					return res;
				}

				if (res instanceof JSONArray) {
					JSONArray arr = (JSONArray) res;

					// A $ segment after an array is consumed here along with the array key: $last,
					// $length and $empty give the final element, the size or the emptiness, and
					// any other $N gives an index.
					if (i + 1 < keys.length && keys[i + 1].startsWith("$")) {
						String itemKey = keys[i + 1];
						if (itemKey.equals("$last")) {
							res = arr.opt(arr.length() - 1);
						} else if (itemKey.equals("$length")) {
							res = arr.length();
						} else if (itemKey.equals("$empty")) {
							res = arr.length() == 0;
						} else {
							try {
								res = arr.opt(Integer.parseInt(keys[i + 1].substring(1)));
							} catch (Exception e) {
								return null;
							}
						}
						i++;
						// A path that ends in an array selector returns at once and leaves outInfo
						// unset.
						if (i == keys.length - 1) {
							return res;
						}
					}
				}

				if (res instanceof JSONObject) {
					obj = (JSONObject) res;
				} else {
					return null;
				}
			}
			// Reached only when split yields no segments, such as a key made only of dots.
			res = null;
		}
		return res;
	}
	
	public static JSONObject cloneJSONObject(JSONObject src) {
		JSONObject dest = null;
		if (src != null) {
			try {
				dest = new JSONObject(src.toString());
			} catch (JSONException e) {
				// On a parse failure the original object itself is returned, not a copy.
				dest = src;
				Logger.log(Logger.LogLevel.ERROR, e);
			}
		}				
		return dest;
	}
	
	public static JSONObject findObject(JSONObject obj, String key) {
		Object res = findItem(obj, key);
		if (res instanceof JSONObject) {
			return (JSONObject)res;
		} else {
			return null;
		}
	}

	public static JSONArray findArray(JSONObject obj, String key) {
		return findArray(obj, key, new ItemLocationInfo());
	}
	
	public static JSONArray findArray(JSONObject obj, String key, ItemLocationInfo outInfo) {
		Object res = findItem(obj, key, outInfo);
		if (res instanceof JSONArray) {
			return (JSONArray)res;
		} else {
			return null;
		}
	}

	public static void pushItem(JSONArray arr, Object item) {
		try {
			// Copies run from the end so each entry moves before its slot is overwritten: pushing
			// x onto [a,b] gives [x,a,b].
			for (int i = arr.length() - 1; i >= 0; i--) {
				arr.put(i + 1, arr.opt(i));
			}
			arr.put(0, item);
		} catch (JSONException e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		}
	}

	public static String findString(JSONObject item, String key) {
		Object res = findItem(item, key);
		if (res instanceof String) {
			return (String)res;
		} else {
			return null;
		}
	}
}
