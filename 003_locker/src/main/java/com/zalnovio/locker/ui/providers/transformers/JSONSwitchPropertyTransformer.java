/*
 * Picks a nested transformer for each JSON object: a SwitchHelper, built from the arguments with
 * each match's transformer under "transformer", chooses one by the object's test value. Unmatched
 * objects pass through unchanged.
 */
package com.zalnovio.locker.ui.providers.transformers;

import com.zalnovio.locker.ui.provider.IPropertyTransformer;

import org.json.JSONObject;

public class JSONSwitchPropertyTransformer extends JSONPropertyTransformer {

	private SwitchHelper<IPropertyTransformer> transformers;

    @Override
	protected void onInitComplete() {
		super.onInitComplete();
        transformers = new SwitchHelper<IPropertyTransformer>(getArgs(), getTheme(), "transformer");
	}

	@Override
	protected Object transformJSON(JSONObject object) {
        IPropertyTransformer transformer = transformers.match(object);
        return transformer != null ? transformer.transform(object) : object;
	}
}
