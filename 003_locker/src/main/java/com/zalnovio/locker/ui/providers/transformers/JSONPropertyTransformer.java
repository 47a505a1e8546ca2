/*
 * Base for transformers that act only on JSONObject input: such objects go to transformJSON, and
 * every other value passes through unchanged.
 */
package com.zalnovio.locker.ui.providers.transformers;

import org.json.JSONObject;

public abstract class JSONPropertyTransformer extends PropertyTransformerBase {

	@Override
	public Object transformInternal(Object object) {
		if (object instanceof JSONObject){
			return transformJSON((JSONObject)object);
		}
		return object;
	}

    protected abstract Object transformJSON(JSONObject object);
}
