/*
 * Bitmap drawable that draws its bitmap inset inside whatever bounds it is given. The inset is a
 * padding that is also added to its intrinsic size, so layouts leave room for it.
 */
package com.zalnovio.locker.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class PaddedBitmapDrawable extends BitmapDrawable
{
	private Rect padding;
	private Rect bounds;
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Keeps the outer bounds so a later setPadding can reapply the inset. For example, bounds
		// 0,0,100,100 with padding 10 on every side draw the bitmap at 10,10,90,90.
		bounds = new Rect(left, top, right, bottom);
		super.setBounds(bounds.left + padding.left, bounds.top + padding.top, bounds.right - padding.right, bounds.bottom - padding.bottom);
	}


	public PaddedBitmapDrawable(Bitmap bitmap)
	{
		super(bitmap);
		
		padding = new Rect();
		bounds = new Rect();
	}
	
	public void setPadding(int left, int top, int right, int bottom)
	{
		padding = new Rect(left, top, right, bottom);
		super.setBounds(bounds.left + padding.left, bounds.top + padding.top, bounds.right - padding.right, bounds.bottom - padding.bottom);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return super.getIntrinsicWidth() + padding.left + padding.right;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return super.getIntrinsicHeight() + padding.top + padding.bottom;
	}
}
