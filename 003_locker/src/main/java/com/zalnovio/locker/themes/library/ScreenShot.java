/*
 * Holds one screenshot's image URL and pixel size, read once from a JSON object. A missing width
 * or height reads as 0, and a url that does not parse is logged and leaves getUrl returning null.
 */
package com.zalnovio.locker.themes.library;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ScreenShot implements IScreenShot {
	
	private URL mUrl;
	private final int mWidth;
	private final int mHeight;
	
	public ScreenShot(JSONObject json){
		try{
			mUrl = new URL(json.optString("url"));
		}catch(MalformedURLException e){
			Logger.log(LogLevel.ERROR, e);
		}
		mWidth = json.optInt("width");
		mHeight = json.optInt("height");
	}

	public URL getUrl() {
		return mUrl;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

}
