/*
 * Draws a source bitmap into a new ARGB_8888 bitmap of the requested size. A "mode" init argument,
 * which defaults to 1, chooses between centering the image and stretching it to fill.
 */
package com.zalnovio.locker.ui.converters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IBitmapConverter;

public class ResizeBitmapConverter extends Initializable implements IBitmapConverter{
	private int mode;
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		
		this.mode = getArgs().optInt("mode", 1);
	}
	@Override
	public Bitmap convert(Bitmap srcBitmap, int width, int height){
		Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(destBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect src = new Rect(0,0,srcBitmap.getWidth(),srcBitmap.getHeight());
		RectF dst = null;
		if(mode == 0){//don't resize - draw to center
			dst = new RectF(0, 0, 
					Math.min(width, srcBitmap.getWidth()), 
					Math.min(height, srcBitmap.getHeight()));
			// The destination is the source size capped to the target and then centered. For
			// example, a 100x100 source in a 200x50 target gets a 100x50 rectangle at (50,0), so
			// the source is squeezed only along the height, where it overflowed.
			dst.offsetTo(width/2-dst.width()/2, height/2-dst.height()/2);
		}else if(mode == 1){//resize and draw to full area
			dst = new RectF(0,0, 
					width, 
					height);
		}
		canvas.drawBitmap(srcBitmap, new Rect(0,0,srcBitmap.getWidth(),srcBitmap.getHeight()), dst, paint);
		return destBitmap;
	}
}
