/*
 * Drawable chosen by matching the value of one named property against a list of JSON states. The
 * property name comes from the "property" argument after init, values arrive through
 * setProperties, and the first state whose "key" equals the value supplies the image. The drawable
 * is built on the first getDrawable call and cached.
 */
package com.zalnovio.locker.ui.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IDrawableProvider;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyStateDrawable extends Initializable implements IDrawableProvider, IPropertyConsumer {
	private Drawable drawable;
	private String property;
	private final HashMap<String, Object> properties = new HashMap<String, Object>(); 

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// Null when the argument is absent, in which case the lookup uses a null key.
		property = getArgs().optString("property", null);
	}

	@Override
	public Drawable getDrawable() {
		// Once built, the drawable is reused, so properties set after the first call do not change
		// it.
		if(drawable == null) {
			Object value =  properties.get(property);
			
			JSONArray states = getArgs().optJSONArray("states");
			
			Context context = getContext();
			
			JSONObject image = null;
			
			if(states != null) {
				for(int i = 0; i < states.length(); ++i) {
					JSONObject state = states.optJSONObject(i);
					if(state == null) {
						continue;
					}
					Object key = state.opt("key");
					// A non-null value matches by equals; a null value matches the first state
					// that has no "key" at all. Example: value "on" with states [{key:"off"},
					// {key:"on", image:X}] picks X.
					if(value != null) {						
						if(value.equals(key)) {
							image = state.optJSONObject("image");
							break;
						}
					} else if(key == null) {
						image = state.optJSONObject("image");
						break;
					}
				}
			}
			
			// If no state matches, image stays null and is still passed to createBitmap.
			drawable = ImageUtils.createBitmap(context, image, getTheme(), this);
		}
		return drawable;
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
		// Merges into the existing map, overwriting values for keys already present.
		this.properties.putAll(properties);
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}
}
