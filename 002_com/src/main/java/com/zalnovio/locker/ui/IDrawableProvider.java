/*
 * Supplies a single Drawable on demand to code that needs one.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;

public interface IDrawableProvider
{
	Drawable getDrawable();
}
