/*
 * Supplies an icon drawable sized for the requested image format.
 */
package com.zalnovio.locker.ui.widgets;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ui.ImageFormat;

public interface IImageProvider {
	Drawable getIcon(ImageFormat requestedSize);
}
