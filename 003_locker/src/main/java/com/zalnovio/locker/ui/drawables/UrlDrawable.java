/*
 * Supplies a drawable that downloads its image from a URL and shows a "pendingImage" meanwhile.
 * The URL argument is read when initialization completes and resolved again each time the drawable
 * is rebuilt. It can be a literal address, a "$$name" reference to a property, or a template
 * containing "{@" that is filled from the properties. Setting properties discards the cached
 * drawable, so the next getDrawable call resolves the URL again with the new values.
 */
package com.zalnovio.locker.ui.drawables;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.helpers.TextTemplate;
import com.zalnovio.locker.ui.IDrawableProvider;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.utils.DownloadDrawable;
import com.zalnovio.locker.utils.ImageUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a downloading drawable for a URL taken from arguments or properties.
 *
 */
public class UrlDrawable extends Initializable implements IDrawableProvider, IPropertyConsumer {

	DownloadDrawable drawable;
	String url;
	private int width;
	private int height;

	final HashMap<String, Object> properties = new HashMap<String, Object>();

	protected void onInitComplete() {
	    super.onInitComplete();
		url = getArgs().optString("url");
		// Width and height default to -1 when the arguments omit them.
		width = getArgs().optInt("width", -1);
		height = getArgs().optInt("height", -1);
	}
	
	URL getUrl() {
		Object value = url;
		// "$$cover", for example, reads the property named "cover".
		if (url.startsWith("$$")) {
			value = properties.get(url.substring(2));
			// A missing property yields null; getDrawable then returns null and tries again on its
			// next call.
			if (value == null) return null;
		}
		else if (url.contains("{@")) {
			TextTemplate tmpl = new TextTemplate(null, url);
			value = tmpl.getCommand((Map)properties);
		}
		
		URL result = null;
		try {
			result = new URL(value.toString());
		}
		catch (MalformedURLException ex) {
			Logger.log(Logger.LogLevel.ERROR, ex);
		}
		return result;
	}
	
	public Drawable getDrawable() {
		if (drawable == null) {
			URL url = getUrl();
			if (url != null) {
				Drawable pending = ImageUtils.createBitmap(getContext(), getArgs().optJSONObject("pendingImage"), getTheme(), this);
				drawable = new DownloadDrawable(url, width, height, pending);
			}
		}
		return drawable;
	}

	public void setProperties(Map<String, ? extends Object> properties) {
		this.properties.putAll(properties);
		// Clearing the cache makes the next getDrawable rebuild from the updated properties.
		drawable = null;
	}

	public Map<String, ? extends Object> getProperties() {
		return properties;
	}

}
