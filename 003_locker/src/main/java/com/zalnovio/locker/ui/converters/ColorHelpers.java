/*
 * Converts between packed Android colors, 0-255 RGB channels and HSL, where hue is measured in
 * sextants. The bitmap converters use colorToHSL and HSLToColor to change one HSL channel per
 * pixel and rebuild the color. Alpha is not carried through, and Color.rgb makes every result
 * opaque.
 */
package com.zalnovio.locker.ui.converters;

import android.graphics.Color;

public class ColorHelpers {
	// H is in sextants (-1.0 - 5.0), S and L output range is 0.0 - 1.0.
	// R, G, B input range is 0 - 255.
	static void RGBToHSL(int r, int g, int b, float[] output) {
		// normalize red, green, blue values
		final float ndRed = r / 255.0f;
		final float ndGreen = g / 255.0f;
		final float ndBlue = b / 255.0f;

		final float max = Math.max(ndRed, Math.max(ndGreen, ndBlue));
		final float min = Math.min(ndRed, Math.min(ndGreen, ndBlue));
		float h, s;
		// Lightness is the midpoint of the brightest and darkest channels.
		float l = (max + min) / 2.0f;

		if (max == min) {
			// achromatic case
			h = 0.0f;
			s = 0.0f;
		} else {
			// chromatic case
			if (l <= .5f) {
				// Saturation divides the channel spread by a denominator that depends on which
				// half of the lightness range l lies in, which keeps s within 0..1.
				s = (max - min) / (max + min);
			} else {
				s = (max - min) / (2.0f - max - min);
			}

			// hue
			float delta = max - min;
			// The dominant channel picks the hue range: red gives -1..1, green 1..3, blue 3..5.
			// Pure red (255,0,0) gives max 1, min 0, l 0.5, s 1 and h 0.
			if (ndRed == max) {
				h = (ndGreen - ndBlue) / delta;
			} else if (ndGreen == max) {
				h = 2.0f + (ndBlue - ndRed) / delta;
			} else if (ndBlue == max) {
				h = 4.0f + (ndRed - ndGreen) / delta;
			} else {
				h = 0;
			}
		}

		output[0] = h;
		output[1] = s;
		output[2] = l;
	}

	// H is in sextants (-1.0 - 5.0), S and L input range is 0.0 - 1.0.
	// R, G, B output range is 0 - 255.
	static void HSLToRGB(float h, float s, float l, int[] output) {
		float r1, g1, b1;

		// Lightness is clamped to 0..1; saturation and hue are used as given.
		if (l < 0.0)
			l = 0.0f;
		if (l > 1.0)
			l = 1.0f;

		if (s == 0) {
			r1 = l;
			g1 = l;
			b1 = l;
		} else {

			float temp2;
			// temp2 becomes the smallest channel and temp1 the largest; for l 0.5 and s 1, temp2
			// is 0 and temp1 is 1.
			if (l <= 0.5)
				temp2 = l * (1.0f - s);
			else
				temp2 = l - (1.0f - l) * s;

			float temp1 = 2.0f * l - temp2;

			float temp3;

			temp3 = h;
            // The sextant picks the dominant channel and inverts the forward hue formulas. For h
            // 0, temp1 1 and temp2 0 this gives r1 1, g1 0 and b1 0, which is pure red again.
            if (temp3 < 1.0f) {
                r1 = temp1;
                if (temp3 < 0.0f) {
                    g1 = temp2;
                    b1 = g1 - (r1 - g1) * temp3;
                } else {
                    b1 = temp2;
                    g1 = (r1 - b1) * temp3 + b1;
                }
            } else if (temp3 < 3.0f) {
                g1 = temp1;
                if (temp3 < 2.0f) {
                    b1 = temp2;
                    r1 = b1 - (g1 - b1) * (temp3 - 2.0f);
                } else {
                    r1 = temp2;
                    b1 = (g1 - r1) * (temp3 - 2.0f) + r1;
                }
            } else {
                b1 = temp1;
                if (temp3 < 4.0f) {
                    r1 = temp2;
                    g1 = r1 - (b1 - r1) * (temp3 - 4.0f);
                } else {
                    g1 = temp2;
                    r1 = (b1 - g1) * (temp3 - 4.0f) + g1;
                }
            }

        }
		// convert from relative scale to 0-255
		int r = (int) (255.0f * r1);
		// The cast truncates toward zero, so 254.9 becomes 254 rather than 255.
		int g = (int) (255.0f * g1);
		int b = (int) (255.0f * b1);

		// return output
		output[0] = r;
		output[1] = g;
		output[2] = b;
	}

	static float[] colorToHSL(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		final float[] hsl = new float[3];
		RGBToHSL(r, g, b, hsl);
		return hsl;
	}
	
	static int HSLToColor(float[] hsl) {
		final int[] rgb = new int[3];
		HSLToRGB(hsl[0], hsl[1], hsl[2], rgb);
		return Color.rgb(rgb[0], rgb[1], rgb[2]);
	}
	
	private static float Maximum(float num1, float num2, float num3) {
		return Math.max((float) Math.max(num1, num2), num3);
	}

	private static float Minimum(float num1, float num2, float num3) {
		return Math.min((float) Math.min(num1, num2), num3);
	}
}
