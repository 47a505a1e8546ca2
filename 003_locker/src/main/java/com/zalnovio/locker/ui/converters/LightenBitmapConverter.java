/*
 * Scales each pixel's HSL lightness by the "multiplier" argument, default 1, and clamps it to
 * 0..1; a multiplier of 1.5 turns lightness 0.4 into 0.6 while hue and saturation stay the same.
 */
package com.zalnovio.locker.ui.converters;

public class LightenBitmapConverter extends PixelBitmapConverter {
	float multiplier = 1.0f;
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		multiplier = (float) getArgs().optDouble("multiplier", 1);
	}
	@Override
	protected int convert(int color, int x, int y) {
		final float[] hsl = ColorHelpers.colorToHSL(color);
		hsl[2] = hsl[2] * multiplier;
		if (hsl[2] > 1.0f) {
			hsl[2] = 1.0f;
		} else if (hsl[2] < 0.0f) {
			hsl[2] = 0.0f;
		}
		return ColorHelpers.HSLToColor(hsl);
	}
}
