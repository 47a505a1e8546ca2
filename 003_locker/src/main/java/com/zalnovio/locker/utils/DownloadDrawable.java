/*
 * Wraps an inner drawable that starts as a loading placeholder and is swapped for an image
 * downloaded through ImageUtils.downloadImage. Each setting applied here is stored: alpha, dither,
 * color filter, state, bounds and visibility. copyState copies these onto the current inner
 * drawable, so the downloaded image picks up settings made before it arrived. Drawing is delegated
 * to the inner drawable.
 */
package com.zalnovio.locker.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.components.ICallback;

import java.net.URL;

public class DownloadDrawable extends Drawable {
      
    Drawable internal;
    private int mAlpha = 0xFF;
    private boolean mDither;
    private ColorFilter colorFilter;
    /**
     * A value of -1 means the size is taken from the inner drawable.
     */
    private final int mWidth;
    private final int mHeight;
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
    	super.setBounds(left, top, right, bottom);
    	// Forwards the new bounds; without this the inner drawable keeps its old bounds and draws
    	// in the wrong place.
    	copyState(internal);
    }
    public DownloadDrawable(URL url, int width, int height, Drawable loading) {
    	// Size and placeholder are set before the download starts, because a cached image makes
    	// downloadImage call back at once, inside this constructor.
    	mWidth = width;
    	mHeight = height;
    	internal = loading;
        // The larger side becomes the download's size limit; 120 by 80, for example, requests a
        // maximum of 120.
        ImageUtils.downloadImage(url, Math.max(width, height), new ICallback<Drawable, Exception>() {            
            @Override
            public void callback(Drawable data) {
            	try {
                internal = data;
                copyState(internal);
                invalidateSelf();
                // A second invalidation 50 ms after the swap requests one more redraw.
                scheduleSelf(new Runnable() {            		
            		@Override
            		public void run() {
            			invalidateSelf();            		
            		}
            	}, 50);
            	} catch (Exception e) {
            		// Failures while swapping go to the same logging path as download errors.
            		error(e);
            	}
            }
            @Override
            public void error(Exception ex) {
                Logger.w(ex);
            }
        });
    }

	@Override
	public void setDither(boolean dither) {
		super.setDither(dither);
		mDither= dither;
		copyState(internal);
	}
	
    
    @Override
	public int getIntrinsicWidth() {
		// Example: with width -1 and a 64-pixel-wide inner image this gives 64; with no inner
		// drawable the Drawable default is used.
		return mWidth != -1 ? mWidth : internal != null ? internal.getIntrinsicWidth() : (super.getIntrinsicWidth());
	}
    @Override
	public int getIntrinsicHeight() {
    	return mHeight != -1 ? mHeight : internal != null ? internal.getIntrinsicHeight() : super.getIntrinsicHeight();    	
	}
    
	void copyState(Drawable d) {
		if (d != null) {
			// The second argument restarts any animation of the inner drawable.
			d.setVisible(isVisible(), true);
			d.setAlpha(mAlpha);
			d.setDither(mDither);
			d.setColorFilter(colorFilter);
			d.setState(getState());
			d.setBounds(getBounds());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (internal != null) {
			internal.draw(canvas);
		}
	}
	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		copyState(internal);
	}
	@Override
	public void setColorFilter(ColorFilter cf) {
		colorFilter =cf;
		copyState(internal);		
	}
	
	@Override
	public int getOpacity() {
		return mAlpha;
	}
	
}
