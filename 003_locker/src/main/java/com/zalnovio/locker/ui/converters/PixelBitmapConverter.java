package com.zalnovio.locker.ui.converters;

import android.graphics.Bitmap;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IBitmapConverter;

/**
 * Base for converters that map each pixel on its own: builds a new bitmap of the source's size
 * whose pixels are the subclass's convert result for the source pixel at the same position.
 */
public abstract class PixelBitmapConverter extends Initializable implements IBitmapConverter {

	/**
	 * Returns the new color for the pixel at (x, y) whose current color is color.
	 */
	protected abstract int convert(int color, int x, int y);

	/**
	 * The target width and height are not used: the result keeps the source's size. The source is
	 * only read, so it may be immutable, and stays owned by the caller.
	 */
	@Override
	public Bitmap convert(Bitmap image, int width, int height) {
		final int w = image.getWidth();
		final int h = image.getHeight();
		final int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				final int i = y * w + x;
				pixels[i] = convert(pixels[i], x, y);
			}
		}
		final Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dest.setPixels(pixels, 0, w, 0, 0, w, h);
		return dest;
	}
}
