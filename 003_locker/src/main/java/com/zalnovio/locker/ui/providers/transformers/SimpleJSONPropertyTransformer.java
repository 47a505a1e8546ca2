/*
 * Remaps JSON fields: each "mapping" entry pairs a source key, looked up with findItem, with a
 * target key, and a found value is written under the target key. With "copy", output starts as a
 * clone of the input; otherwise it starts as an empty object, so unmapped fields are dropped.
 */
package com.zalnovio.locker.ui.providers.transformers;

import com.zalnovio.locker.JSONHelpers;
import com.zalnovio.locker.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJSONPropertyTransformer extends JSONPropertyTransformer {

	private final Map<String, String> mapping = new HashMap<String, String>();

    private boolean copy;
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		JSONObject jMap = getArgs().optJSONObject("mapping");
        copy = getArgs().optBoolean("copy");
		if (jMap != null){
			Iterator<?> keys = jMap.keys();
			while(keys.hasNext()){
				String key = (String)keys.next();
				String val = jMap.optString(key);
				mapping.put(key, val);
			}
		}
	}

	@Override
	protected Object transformJSON(JSONObject object) {
        JSONObject jObject;
        if (copy){
            jObject = JSONHelpers.cloneJSONObject(object);
        }
        else{
            jObject = new JSONObject();
        }
		for(Map.Entry<String, String> map : mapping.entrySet() ){
			Object item = JSONHelpers.findItem(object, map.getKey());
			// Missing sources are skipped, so their target key stays absent (or keeps the cloned
			// value) instead of being set to null.
			if (item != null){
				try {
					jObject.put(map.getValue(), item);
					Logger.d("Transforming element: " + map.getKey() + "->" + map.getValue() + " : " + item);
				} catch (JSONException e) {
					Logger.log(Logger.LogLevel.ERROR, e);
				}
			}
		}
		return jObject;
	}

}
