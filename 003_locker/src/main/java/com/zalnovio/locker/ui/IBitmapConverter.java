package com.zalnovio.locker.ui;

import android.graphics.Bitmap;

/**
 * Converts a bitmap for a target area of width x height, returning the resulting bitmap (which
 * may be a new one or the input itself).
 */
public interface IBitmapConverter {
	public Bitmap convert(Bitmap image, int width, int height);
}
