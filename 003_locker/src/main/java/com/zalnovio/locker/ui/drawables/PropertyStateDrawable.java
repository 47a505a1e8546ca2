package com.zalnovio.locker.ui.drawables;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IDrawableProvider;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chooses an image from the "states" argument by matching the value of the configured property
 * against each state's "key".
 */
public class PropertyStateDrawable extends Initializable implements IDrawableProvider, IPropertyConsumer {

	private Drawable mDrawable;
	private String mPropertyName;

	private final HashMap<String, Object> mProperties = new HashMap<String, Object> ();

	protected void onInitComplete() {
		super.onInitComplete();
		// Null when "property" is absent, in which case the lookup key is whatever is stored under
		// the null key.
		mPropertyName = getArgs().optString("property", null);
	}

	/**
	 * Searches state by key and returns corresponding image description. <br>
	 * A null key matches only the first item with a null key.
	 * If no item matches then null is returned.
	 * @param key Key to lookup. Null value is used if there were not such key in properties.
	 * @return Image description of the first matching state, or null.
	 */
	JSONObject getStateImage(Object key) {
		JSONArray states = getArgs().optJSONArray("states");
		if (states != null) {
			for (int i = 0; i < states.length(); i++) {
				JSONObject state = states.optJSONObject(i);
				if (state == null) continue;
				Object stkey = state.opt("key");
				if (key == null){
					if (stkey == null)
						return state.optJSONObject("image");
				}
				else if (key.equals(stkey))
					return state.optJSONObject("image");
			}
		}
		return null;
	}

	/**
	 * The drawable is built once; later property changes do not replace it, because mDrawable is
	 * never reset.
	 */
	public Drawable getDrawable() {
		if (mDrawable == null) {
			Object key = mProperties.get(mPropertyName);

			// create drawable based on description and current theme
			mDrawable = ImageUtils.createBitmap(getContext(), getStateImage(key), getTheme(), this);
		}
		return mDrawable;
	}

	/**
	 * Merges into the existing properties, so keys from earlier calls are kept unless overwritten.
	 */
	public void setProperties(Map<String, ? extends Object> properties) {
		mProperties.putAll(properties);
	}

	public Map<String, ? extends Object> getProperties() {
		return mProperties;
	}

}
