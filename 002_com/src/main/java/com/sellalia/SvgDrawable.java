/*
 * Wraps an SVG, parsed through the native svgandroid library, as an Android Drawable. LoadSvg
 * reads the stream into a native handle and records the SVG's intrinsic size and aspect ratio.
 * adjustToParentSize can replace that size with one scaled by the current ScaleType.
 * onBoundsChange rasterizes the SVG into a bitmap as large as the bounds, and draw stretches that
 * bitmap into destRect, placed by gravity. LoadSvg must run before any size query or rendering,
 * since each of them reads nativeHandle.
 */
package com.sellalia;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView.ScaleType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class SvgDrawable extends Drawable {

	static {
		// Runs once when the class is initialized, so the native library is present before any
		// SvgRaster call.
		System.loadLibrary("svgandroid");
	}

	/**
	 * Comes from svgAndroidCreate in LoadSvg and is passed to every SvgRaster call, including
	 * svgAndroidDestroy in finalize; it stays 0 until a non-null stream is loaded.
	 */
	private long nativeHandle;

	private int gravity = Gravity.FILL;
	private Bitmap bitmap;

	/**
	 * Set by bounds and gravity changes so that draw recomputes destRect once and then reuses it.
	 */
	private boolean layoutDirty;

	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG);

	/**
	 * Stay -1 until LoadSvg stores the SVG size; adjustToParentSize may then overwrite them with
	 * the scaled size that draw places with Gravity.apply.
	 */
	private int intrinsicWidth = -1;
	private int intrinsicHeight = -1;
	
	/**
	 * Width divided by height, as set in LoadSvg: a 200x100 SVG gives 2.0.
	 */
	private double aspectRatio = 1d;
	
	private final Rect destRect = new Rect();
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private float density = 0; //param to calculate correct size

	public SvgDrawable() {
		super();
	}

	public SvgDrawable(Resources res) {
		super();
		//get device resolution
		if (res != null) {
			density = (res.getDisplayMetrics().xdpi + res.getDisplayMetrics().ydpi) / 2;
		}
	}
	
	public SvgDrawable(Resources res, InputStream inputStream) {
		super();
		LoadSvg(res, inputStream);
	}

	public SvgDrawable(Resources res, String filePath)
			throws FileNotFoundException {
		super();
		LoadSvg(res, new FileInputStream(filePath));
	}

	public SvgDrawable(InputStream inputStream) {
		super();
		LoadSvg(null, inputStream);
	}

	public SvgDrawable(String filePath) throws FileNotFoundException {
		super();
		LoadSvg(null, new FileInputStream(filePath));
	}

	/**
	 * Returns null only when openRawResource gives no stream; otherwise it loads with the device
	 * density.
	 */
	public static SvgDrawable getDrawable(Resources res, int resId) {
		InputStream inputStream = res.openRawResource(resId);
		if (inputStream == null) {
			return null;
		} else {
			return new SvgDrawable(res, inputStream);
		}
	}

	/**
	 * Reads as many bytes as available() reports, in a single read, and decodes them as UTF-8
	 * before the native parse; returns false for a null stream or an IOException.
	 */
	public boolean LoadSvg(Resources res, InputStream inputStream) {
		try {
			if (res != null) {
				//get correct resolution
				density = (res.getDisplayMetrics().xdpi + res.getDisplayMetrics().ydpi) / 2;
			}
			if (inputStream != null) {
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				String svgAsString = EncodingUtils.getString(buffer, "UTF-8");
				nativeHandle = SvgRaster.svgAndroidCreate();
				int result = SvgRaster.svgAndroidParseBuffer(nativeHandle, svgAsString);
				// A parse failure is only logged: the size is still read and the method still
				// returns true.
				if (result != 0)
				{
					Log.w("SvgDrawable", "SvgDrawable cannot decode " + inputStream);
				}
				SvgRaster.svgAndroidSetAntialiasing(nativeHandle, true);
				intrinsicWidth = SvgRaster.svgAndroidGetWidth(nativeHandle);
				intrinsicHeight = SvgRaster.svgAndroidGetHeight(nativeHandle);
				aspectRatio = (double) intrinsicWidth / (double) intrinsicHeight;
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public final Paint getPaint() {
		return paint;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		// layoutDirty takes the result of this comparison, so it is true only when the gravity
		// value changes.
		layoutDirty = (this.gravity != gravity);
		this.gravity = gravity;
	}

	public void setAntiAlias(boolean aa) {
		SvgRaster.svgAndroidSetAntialiasing(nativeHandle, aa);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		paint.setFilterBitmap(filter);
	}

	@Override
	public void setDither(boolean dither) {
		paint.setDither(dither);
	}
	
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		// Only requests a redraw; sizes and the bitmap follow the new type at the next
		// adjustToParentSize or bounds change.
		invalidateSelf();
	}
	
	/**
	 * Each call restarts from the native SVG size, so repeated calls do not compound scaling; w*ph
	 * > h*pw tests whether the image is wider than the parent without dividing.
	 */
	public void adjustToParentSize(int parentWidth, int parentHeight) {
		intrinsicWidth = SvgRaster.svgAndroidGetWidth(nativeHandle);
		intrinsicHeight = SvgRaster.svgAndroidGetHeight(nativeHandle);

		switch(scaleType) {
			case FIT_XY:
				intrinsicWidth = parentWidth;
				intrinsicHeight = parentHeight;
				break;
			case CENTER:				
				break;
			case CENTER_CROP:
				// Fills the parent and overflows on one axis: for 200x100 in 300x300, 60000 >
				// 30000, giving height 300 and width 600.
				if (intrinsicWidth * parentHeight > intrinsicHeight * parentWidth) {
					intrinsicHeight = parentHeight;
					intrinsicWidth = (int)(intrinsicHeight * aspectRatio);
				} else {
					intrinsicWidth = parentWidth;
					intrinsicHeight = (int)(intrinsicWidth / aspectRatio);
				}
				break;
			case CENTER_INSIDE:
				// An image that already fits keeps its native size instead of being enlarged.
				if(intrinsicWidth <= parentWidth && intrinsicHeight <= parentHeight) { //ImageView does not process this
					break;
				}
				if (intrinsicWidth * parentHeight > intrinsicHeight * parentWidth) {
					intrinsicWidth = parentWidth;
					intrinsicHeight = (int)(intrinsicWidth / aspectRatio);
				} else {
					intrinsicHeight = parentHeight;
					intrinsicWidth = (int)(intrinsicHeight * aspectRatio);
				}
				break;
			case FIT_CENTER:	
			case FIT_END:	
			case FIT_START:	
			default:	
				// Fits the whole image inside the parent: in a 300x500 parent a 2.0 ratio gives
				// 300x150.
				if (intrinsicWidth * parentHeight > intrinsicHeight * parentWidth) {
					intrinsicWidth = parentWidth;
					intrinsicHeight = (int)(intrinsicWidth / aspectRatio);
				} else {
					intrinsicHeight = parentHeight;
					intrinsicWidth = (int)(intrinsicHeight * aspectRatio);
				}
				break;
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Only a positive-size bounds produces a bitmap; FIT_XY renders stretched to the full
		// bitmap, and every other type uses the uniform render call.
		if(bounds != null && bounds.width() > 0 && bounds.height() > 0) {
			layoutDirty = true;		
			Canvas canvas = new Canvas();
			//always create bitmap of a max size
			bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			switch(scaleType) {
				case FIT_XY:
					SvgRaster.svgAndroidRenderToArea(nativeHandle, canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
					break;
				default:
					SvgRaster.svgAndroidRenderToAreaUniform(nativeHandle, canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
					break;
					
			}
		}
	}	
	
	@Override
	public void draw(Canvas canvas) {
		if (layoutDirty) {
			// Fits a box of the intrinsic size into the bounds: bounds 300x500, intrinsic 300x150
			// and CENTER give 0,175,300,325, while the default FILL makes destRect equal the
			// bounds.
			Gravity.apply(gravity, intrinsicWidth, intrinsicHeight, getBounds(), destRect);
			layoutDirty = false;
		}
		// Stays null until bounds with a positive width and height have been set.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, destRect, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return (bitmap != null) && !bitmap.hasAlpha()
				&& (paint.getAlpha() >= 255) ? PixelFormat.OPAQUE
				: PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public void finalize() throws Throwable {
		// Releases the native SVG state when the drawable is garbage collected.
		SvgRaster.svgAndroidDestroy(nativeHandle);
		super.finalize();
	}

}
