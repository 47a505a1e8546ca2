/*
 * Filters JSON arrays, keeping or removing each object element whose value at filterKey equals a
 * configured value, as the KEEP or REMOVE filter type selects. An array input is filtered
 * directly. For a JSONObject input, the array at the "property" key is filtered and written back
 * into its host object. The compared value comes from a provider built from the "value" argument
 * when that argument is a JSON object; otherwise the raw argument is wrapped as a constant
 * provider.
 */
package com.zalnovio.locker.ui.providers.transformers;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.JSONHelpers;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ui.IValueProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayFilterTransformer extends JSONPropertyTransformer {

	public enum FilterType{
		KEEP,
		REMOVE,
	}

	private String property;

	private String filterKey;

    private IValueProvider valueProvider;

    private FilterType filterType;

    @Override
	protected void onInitComplete() {
		super.onInitComplete();
		property = getArgs().optString("property", null);
		filterKey = getArgs().optString("filterKey", null);
        // The raw argument is kept so the fallback provider below can return it unchanged, such as
        // a plain string or number.
        Object provider = getArgs().opt("value");
        if (provider instanceof JSONObject){
            valueProvider = ComponentDefinition.build((JSONObject) provider, getManager().getBuilder(), getTheme());
        }
        // This covers two cases: a non-object argument, and an object argument whose build
        // returned null.
        if (valueProvider == null){
            valueProvider = new IValueProvider() {
                @Override
                public void setValue(Object value) {
                }

                @Override
                public Object getValue() {
                    return provider;
                }
            };
        }
        // valueOf throws IllegalArgumentException for any "filter" string other than exactly KEEP
        // or REMOVE.
        filterType = Enum.valueOf(FilterType.class, getArgs().optString("filter", "KEEP"));
	}

	@Override
	public Object transformInternal(Object object) {
		if (object instanceof JSONArray){
			return transformArray((JSONArray)object);
		}
		// Other input goes to the JSONObject path in the parent, which returns non-object values
		// unchanged.
		return super.transformInternal(object);
	}

    /**
     * Compares with null handling, so two nulls match. The comparison uses equals, which also
     * checks type, so Integer 5 does not match the string "5".
     */
    boolean match(Object left, Object right){
        if (left == null){
            return right == null;
        }
        if(right == null){
            return false;
        }
        return left.equals(right);
    }

    protected JSONArray transformArray(JSONArray jArray) {
		if (filterKey != null){
            Object id = valueProvider.getValue();
			if (id != null && jArray != null){
				// Walks backward and nulls out rejected slots in the input array itself; the copy
				// loop below then drops those nulls.
				for(int i = jArray.length() - 1; i >= 0; i--) {
					JSONObject item = jArray.optJSONObject(i);
					if (item != null){
						boolean isMatch = match(id, JSONHelpers.findItem(item, filterKey));
                        // With REMOVE, a matching element is nulled; with KEEP, a non-matching one
                        // is. Elements that are not JSON objects, or any element when the compared
                        // value is null, are left in place.
                        if(filterType == FilterType.REMOVE ? isMatch :!isMatch) {
                            try {
                                jArray.put(i, null);
                            } catch (JSONException e) {
                                Logger.log(Logger.LogLevel.ERROR, e);
                            }
                        }
					}
				}
			}
            // Compaction also runs when nothing was filtered, so null entries already in the array
            // are dropped as well.
            JSONArray resultArray = new JSONArray();
            for(int i = 0;i < jArray.length(); i++){
                Object item = jArray.opt(i);
                if (item != null){
                    resultArray.put(item);
                }
            }
            jArray = resultArray;
		}
		return jArray;
	}

	@Override
	protected Object transformJSON(JSONObject object) {
		if(property != null) {
			// findArray fills in the host object and key where the array lives, so the filtered
			// result can replace it there.
			JSONHelpers.ItemLocationInfo targetArrayLocationInfo = new JSONHelpers.ItemLocationInfo();
	        JSONArray jArray = JSONHelpers.findArray(object, property, targetArrayLocationInfo);
	        if (jArray != null) {
		        jArray = transformArray(jArray);
	            try {
	                targetArrayLocationInfo.host.put(targetArrayLocationInfo.key, jArray);
	            } catch (JSONException e) {
	                Logger.e(e);
	            }
	        }
		}

		// The same object is returned; only the nested array was swapped.
		return object;
	}
    
    

}
