/*
 * Builds a new bitmap from the "image" argument on every call, or returns null when that argument
 * is absent.
 */
package com.zalnovio.locker.ui.backgrounds;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONObject;

public class StaticBackground extends BackgroundProvider {

	@Override
	public Drawable getBackground() {

		JSONObject imgDef = getArgs().optJSONObject("image");
		return imgDef == null ? null : ImageUtils.createBitmap(getContext(),
				imgDef, getTheme());
	}

}
