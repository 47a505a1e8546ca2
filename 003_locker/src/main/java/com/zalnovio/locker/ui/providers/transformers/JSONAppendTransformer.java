/*
 * Merges the JSON object from the "append" argument into each JSONObject it transforms, using
 * JSONHelpers.merge, and returns the object unchanged when no such argument was given.
 */
package com.zalnovio.locker.ui.providers.transformers;

import com.zalnovio.locker.JSONHelpers;

import org.json.JSONObject;

public class JSONAppendTransformer extends JSONPropertyTransformer {
    
    private JSONObject append;
    
    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        append = getArgs().optJSONObject("append");
    }
    
    @Override
    protected Object transformJSON(JSONObject object) {
        return append != null ? JSONHelpers.merge(object, append) : object;
    }

}
