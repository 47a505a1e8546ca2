/*
 * Placeholder drawable that starts an image download when it is constructed and draws a delegate
 * once one is set, filling its canvas with blue until then. Alpha, dither, color filter and bounds
 * are recorded as they are set and copied onto the delegate by applyState, so settings made before
 * the image arrives still take effect. Its intrinsic size is the one given to the constructor
 * until a delegate exists, and the delegate's after that.
 */
package com.zalnovio.locker.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import java.net.URL;

public class DownloadDrawable extends Drawable {
	private int alpha = 255;
	private ColorFilter colorFilter;
	private boolean dither;
	Drawable delegate;
	private final int intrinsicWidth;
	private final int intrinsicHeight;

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		applyState(delegate);
	}

	public DownloadDrawable(URL url, int intrinsicWidth, int intrinsicHeight) {
		this.intrinsicWidth = intrinsicWidth;
		this.intrinsicHeight = intrinsicHeight;
		// Widths and heights below zero would give a negative maximum, so that case becomes
		// Integer.MAX_VALUE, meaning no size limit.
		Integer maxDimension = Math.max(intrinsicWidth, intrinsicHeight);
		if (maxDimension.intValue() < 0)
		{
			maxDimension = Integer.MAX_VALUE;
		}
		// On a cache hit, downloadImage runs the callback immediately, before this constructor
		// returns.
		ImageUtils.downloadImage(url, maxDimension, new ImageLoadCallback(this));
	}
	
	@Override
	public void setDither(boolean dither) {
		super.setDither(dither);
		this.dither = dither;
		applyState(delegate);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return delegate!=null?delegate.getIntrinsicWidth():intrinsicWidth;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return delegate!=null?delegate.getIntrinsicHeight():intrinsicHeight;
	}

	final void applyState(Drawable newDrawable) {
		// A null delegate is skipped, so every setter works before the image has loaded.
		if (newDrawable != null) {
			newDrawable.setVisible(isVisible(), true);
			newDrawable.setAlpha(alpha);
			newDrawable.setDither(dither);
			newDrawable.setColorFilter(colorFilter);
			newDrawable.setState(getState());
			newDrawable.setBounds(getBounds());
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (delegate != null) {
			delegate.draw(canvas);
		}
		else {
			canvas.drawColor(Color.BLUE);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		applyState(delegate);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		colorFilter = cf;
		applyState(delegate);
	}

	@Override
	public int getOpacity() {
		return alpha;
	}
}
