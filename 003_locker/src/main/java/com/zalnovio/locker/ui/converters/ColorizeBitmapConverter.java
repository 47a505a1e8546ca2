/*
 * Tints each pixel with the "filterColor" argument. The pixel keeps its own lightness but takes
 * the filter color's hue and saturation, which are computed once at init.
 */
package com.zalnovio.locker.ui.converters;

import android.graphics.Color;

public class ColorizeBitmapConverter extends PixelBitmapConverter {
	private final float[] filterHSL = new float[3];
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		final int color = Color.parseColor(getArgs().optString("filterColor"));
		final int r = Color.red(color);
		final int g = Color.green(color);
		final int b = Color.blue(color);
		ColorHelpers.RGBToHSL(r, g, b, filterHSL);
	}
	
	@Override
	protected int convert(int color, int x, int y) {
		final float[] hsl = ColorHelpers.colorToHSL(color);
		hsl[0] = filterHSL[0];
		hsl[1] = filterHSL[1];
		return ColorHelpers.HSLToColor(hsl);
	}
}
