/*
 * Describes one screenshot parsed from JSON: an image URL plus pixel width and height, where
 * missing sizes default to zero.
 */
package com.zalnovio.locker.themes.library;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ScreenShot implements IScreenShot {

	private final int width;
	private final int height;
	private URL url;

	public ScreenShot(JSONObject json) {
		// A missing key yields an empty string, which the URL constructor rejects; the error is
		// logged and url stays null, so getUrl callers must allow null.
		try {
			url = new URL(json.optString("url"));
		} catch (MalformedURLException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		width = json.optInt("width");
		height = json.optInt("height");
	}

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

}
