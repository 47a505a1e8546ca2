/*
 * Loads bitmaps from streams, resources and downloads, can shrink them to a maximum edge and set a
 * target density, and turns JSON settings into configured drawables. Downloads go through a cache
 * of weak references to drawable constant states, keyed by URL and size limit, so a hit yields a
 * new drawable that shares the cached bitmap. createBitmap gets a drawable from a built provider
 * or from the theme, then passes bitmap results through applyBitmapSettings for circling, tiling,
 * gravity, dither and padding. When a size limit is set, the getImage overloads decode twice: once
 * for bounds only and once with a power-of-two sample size.
 */
package com.zalnovio.locker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IDownloadManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.IDisplayFormat;
import com.zalnovio.locker.ui.IDrawableProvider;
import com.zalnovio.locker.ui.IPropertyConsumer;
import com.zalnovio.locker.ui.ImageFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageUtils {
	private static final IDownloadManager downloadManager = (IDownloadManager) ServiceLocator.getService(IDownloadManager.class);
	/**
	 * Raw map from cache key to a WeakReference of a ConstantState; both the reads and the writes
	 * in this class lock cacheLock.
	 */
	static final HashMap drawableCache = new HashMap();
	static final Object cacheLock = new Object();

	static void cacheDrawable(String key, Drawable drawable) {
		// A drawable with no constant state can't be copied later, so it is not cached.
		Drawable.ConstantState constantState = drawable.getConstantState();
		if (constantState != null) {
			synchronized(cacheLock) {
				drawableCache.put(key, new WeakReference<Drawable.ConstantState>(constantState));
			}
		}
	}

	private static Drawable getCachedDrawable(String key) {
		synchronized(cacheLock) {
			WeakReference ref = (WeakReference) drawableCache.get(key);
			if (ref != null) {
				Drawable.ConstantState constantState = (Drawable.ConstantState) ref.get();
				if (constantState != null) {
					// Each hit builds a new drawable from the shared state, so each caller can set
					// its own bounds.
					return constantState.newDrawable();
				}
				else {
					// A cleared reference means the state was collected, so the stale entry is
					// dropped.
					drawableCache.remove(key);
				}
			}

			return null;
		}
	}

	public static void downloadImage(URL url, int maxDimension, final ICallback callback) {
		// The key is the URL text, then @@, then the limit, so the same URL at a limit of 200 and
		// at 400 is cached separately.
		String key = String.format("%s@@%s", url, maxDimension);
		Drawable drawable = getCachedDrawable(key);
		if (drawable != null) {
			// A hit calls back synchronously on the calling thread; a miss hands the key to the
			// download task.
			callback.callback(drawable);	
		}
		else {
			new ImageDownloadTask(callback,	key).execute(new DownloadRequest(url, maxDimension));
		}
	}
	
	public static void copy(InputStream input, OutputStream output) throws IOException {
		int count;
		// Copies in 4 KB chunks until read returns -1; neither stream is closed.
		byte buffer[] = new byte[4096];
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		return;
	}
	
	/**
	 * Reads the whole stream into memory and returns a ByteArrayInputStream, whose reset goes back
	 * to the start; on a read error, whatever was read so far is returned.
	 */
	private static InputStream bufferStream(InputStream inputStream) 
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try 
		{
			copy(inputStream, out);
			out.flush();
		}
		catch (IOException e) 
		{
			Logger.log(Logger.LogLevel.ERROR, e.getMessage());
		}
		byte[] dataArray = out.toByteArray();
		return new ByteArrayInputStream(dataArray);
	}
	
	public static BitmapDrawable getImage(InputStream in, ImageFormat format)
	{
		Bitmap bitmap = null;
		
		if (format == null || format.getMaxSize() == null)
		{
			// Without a size limit the stream is decoded once at full size and left open for the
			// caller to close.
			bitmap = BitmapFactory.decodeStream(in);
			
		}
		else 
		{
			// Buffer the stream so it can be read twice
			in = bufferStream(in);
			try {			
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				int inSampleSize = 1;
				
				int theImageDimension = Math.max(options.outHeight, options.outWidth);
				
				if (theImageDimension > format.getMaxSize()){
					
					// sample size is the power of two closest to the ratio between the image and the maximal size
					double dimensionFactor = (double)format.getMaxSize() / theImageDimension;
					// log(f)/log(0.5) is log2 of image size over limit, rounded before the power
					// is taken. A 1000 px image with limit 300 gives log2 3.33 ≈ 1.74, rounded to
					// 2, so the sample size is 4 and the result is 250 px. With limit 800, log2
					// 1.25 ≈ 0.32 rounds to 0, so the image stays at 1000 px.
					int powOf2 = (int)Math.pow(2, (int) Math.round(Math.log(dimensionFactor)/ Math.log(0.5)));
					inSampleSize = powOf2;
				}

				try {
					// Rewinds the buffered copy for the second, full decode.
					in.reset();
				} catch (IOException e) {
					Logger.log(Logger.LogLevel.ERROR, e.getMessage());
				}

				BitmapFactory.Options shrdOptions = new BitmapFactory.Options();
				shrdOptions.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeStream(in, null, shrdOptions);
				
			} finally {
				try {
					// Closes the buffered copy; the caller's original stream is not closed here.
					in.close();
				} catch (IOException e) {
					Logger.log(Logger.LogLevel.ERROR, e.getMessage());
				}
			}

		}
		
		
		// A failed decode leaves bitmap null, and the drawable is still created around it.
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		
		if (format != null && format.getMaxDPI() != null)
		{
			// The target density makes the drawable report its size scaled from the bitmap's
			// density to this one.
			drawable.setTargetDensity(format.getMaxDPI());
		}
		return drawable;
	}
	
	public static BitmapDrawable getImage(InputStream in, IDisplayFormat format)
	{
		// This overload never downsamples; only the display format's density is applied.
		BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(in));
		
		if (format != null && format.getMaxDPI() != null)
		{
			drawable.setTargetDensity(format.getMaxDPI());
		}
		return drawable;
	}
	
	public static BitmapDrawable getImage(Resources res, int resId, ImageFormat format)
	{
		Bitmap bitmap = null;
		
		if (format == null || format.getMaxSize() == null)
		{
			bitmap = BitmapFactory.decodeResource(res, resId);
			
		}
		else 
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			// A resource can be opened again, so no buffering is needed: bounds are read first,
			// then the resource is decoded again with the sample size.
			BitmapFactory.decodeResource(res, resId, options);
			
			int inSampleSize = 1;
			if (options.outHeight > format.getMaxSize() || options.outWidth > format.getMaxSize()){

				int theImageDimension = Math.max(options.outHeight, options.outWidth);

				double dimensionFactor = (double)format.getMaxSize() / theImageDimension;
				int powOf2 = (int)Math.pow(2, (int) Math.round(Math.log(dimensionFactor)/ Math.log(0.5)));
				inSampleSize = powOf2;
			}
			
			BitmapFactory.Options shrdOptions = new BitmapFactory.Options();
			shrdOptions.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeResource(res, resId, shrdOptions);
		}
		
		
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		
		if (format != null && format.getMaxDPI() != null)
		{
			drawable.setTargetDensity(format.getMaxDPI());
		}
		return drawable;
	}

	public static BitmapDrawable getResourceImage(Resources resources, final String resourceName, ImageFormat format) {
		BitmapDrawable result = null;
		if (resourceName != null) {
			// With null type and package the name must be fully qualified, such as
			// pkg:drawable/icon; a result of 0 means it was not found.
			int ids = resources.getIdentifier(resourceName, null, null);
			if (ids == 0) {
				String newName = resourceName;
				int separator = resourceName.indexOf(":");
				// Drops everything up to and including the first colon, so pkg:drawable/icon is
				// opened as res/drawable/icon.png; a name that starts with a colon is kept whole.
				if (separator > 0) {
					separator++;
					newName = resourceName.substring(separator);
				}
				// openResourceStream returns null on failure, and then no image is returned.
				InputStream in = openResourceStream(resources, newName + ".png");
				try {
					if (in != null) {
						result = ImageUtils.getImage(in, format);
					}
				}
				finally {
					if (in!=null) {
						try {
							in.close();
						}
						catch (IOException e) {
							Logger.log(Logger.LogLevel.ERROR, e.getMessage());
						}
					}
				}
			}
			else 
			{
				result = getResourceImage(resources, ids, format);
			}
		}
		return result;
	}
	
	private static InputStream openResourceStream(Resources resources, String resourceName) {
		FileInputStream in = null;
		try {
			in = resources.getAssets().openNonAssetFd("res/" + resourceName).createInputStream();
		} catch (IOException e) {
			Logger.log(Logger.LogLevel.ERROR, e.getMessage());
		}
		
		return in;
	}
    
	public static BitmapDrawable getResourceImage(Resources resources, int id, ImageFormat format) {
		BitmapDrawable result = null;
		// Id 0 is never a valid resource, so it yields null without touching the resources.
		if (id != 0) {
			// The opened stream is passed to getImage and is not closed here.
			InputStream in = resources.openRawResource(id);
			if( in != null)
			{
				result = ImageUtils.getImage(in, format);
			}
		}
		
		return result;
	}
	
	public static Drawable applyBitmapSettings(BitmapDrawable bitmapDrawable, JSONObject settings, boolean encircle, ITheme theme)
	{
		Drawable result = null;
		if (bitmapDrawable != null)
		{
			// Circles the bitmap when settings has encircle set to true, or when the caller allows
			// it and encircle is the string property. optBoolean reads that string as false, so
			// only the second test matches it.
			bitmapDrawable = (settings.optBoolean("encircle") || (encircle && "property".equals(settings.optString("encircle",null)))) ? ImageUtils.encircle(bitmapDrawable) : bitmapDrawable;
			String tileX = settings.optString("tileX",null);
			// Tile names must match Shader.TileMode constants such as REPEAT; valueOf throws on
			// any other text.
			if (tileX != null) bitmapDrawable.setTileModeX(Shader.TileMode.valueOf(tileX));
			String tileY = settings.optString("tileY",null);
			if (tileY != null) bitmapDrawable.setTileModeY(Shader.TileMode.valueOf(tileY));
			int gravity = settings.optInt("gravity",-1);
			// Gravity defaults to -1 when absent, and only non-negative values are applied.
			if (gravity >= 0) bitmapDrawable.setGravity(gravity);
			// Dither is always set, to false when the key is absent.
			bitmapDrawable.setDither(settings.optBoolean("dither"));
			
			JSONObject padding = settings.optJSONObject("padding");
			if (padding != null) 
			{
				// Padding wraps the bitmap in a one-layer LayerDrawable, inset by l, t, r and b
				// converted through UnitHelper, each 0 when missing.
				LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {bitmapDrawable});
				layerDrawable.setLayerInset(0,
                        UnitHelper.getIntUnit(padding.opt("l"), theme, 0, true),
                        UnitHelper.getIntUnit(padding.opt("t"), theme, 0, true),
                        UnitHelper.getIntUnit(padding.opt("r"), theme, 0, true),
                        UnitHelper.getIntUnit(padding.opt("b"), theme, 0, true));
				result = layerDrawable;
			}
			else result = bitmapDrawable;
			
		}
		return result;
	}
	
	public static Drawable createBitmap(Context context, JSONObject settings, ITheme theme) {
		return createBitmap(context, settings, theme, null);
	}
	
	public static Drawable createBitmap(Context context, JSONObject settings, ITheme theme, IPropertyConsumer consumer) {
		Drawable drawable = null;
		if (settings != null)
		{
			int density = getScreenDensity(context);
			
			boolean handled = false;
			JSONObject providerJson = settings.optJSONObject("provider");
			if (providerJson != null)
			{
				IBuilder builder = (IBuilder)ServiceLocator.getService(IBuilder.class);
				IDrawableProvider provider = (IDrawableProvider)builder.Build(new ComponentDefinition(providerJson), theme);
				if (provider != null)
				{
					if (consumer != null && provider instanceof IPropertyConsumer)
					{
						((IPropertyConsumer)provider).setProperties(consumer.getProperties());
					}
					drawable = provider.getDrawable();
					handled = true;
					
					// Settings are applied only to bitmap results; any other drawable is returned
					// as the provider made it.
					if (drawable instanceof BitmapDrawable)
					{
						drawable = ImageUtils.applyBitmapSettings((BitmapDrawable)drawable, settings, false, theme);
					}
				}
			}
			
			// The theme src path also serves as the fallback when the builder returns no provider.
			if (!handled)
			{
				drawable = theme.getBitmap(settings.optString("src", null), new DensityBitmapCallback(density));
				if (drawable instanceof BitmapDrawable)
				{
					// Both paths pass encircle false, so only an explicit encircle true in
					// settings circles the image.
					drawable = ImageUtils.applyBitmapSettings((BitmapDrawable)drawable, settings, false, theme);
				}
			}
		}
		
		return drawable;
	}

	public static int getScreenDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.densityDpi;
	}

	public static BitmapDrawable encircle(BitmapDrawable drawable)
	{
		Bitmap targetBitmap = drawable.getBitmap();
		// A new ARGB_8888 bitmap starts fully transparent, so pixels outside the circle stay
		// clear.
		Bitmap output = Bitmap.createBitmap(targetBitmap.getWidth(), targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setDither(true);
		BitmapShader shader = new BitmapShader(targetBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		paint.setShader(shader);
		// The radius is half the longer side, centred on the bitmap. For 200 by 100 the circle has
		// radius 100 at 100,50, so only the corners outside it are left empty.
		canvas.drawCircle(targetBitmap.getWidth() / 2, targetBitmap.getHeight() / 2, Math.max(targetBitmap.getWidth(), targetBitmap.getHeight()) / 2, paint);
		return new BitmapDrawable(output);
	}
	
	
}
