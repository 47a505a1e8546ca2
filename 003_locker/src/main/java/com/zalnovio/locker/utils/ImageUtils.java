/*
 * Loads, scales, caches and styles images for the locker. downloadImage first checks an in-memory
 * cache of drawable constant states keyed by URL and size. On a miss it runs DownloadImagesTask in
 * the background and reports the drawable or the exception to the callback. The getImage and
 * getResourceImage variants decode bitmaps from streams, resources or files inside the app
 * package, downsampling by a power of two when a maximum size is given. createBitmap builds a
 * drawable from a JSON image description, through a provider component or from the theme.
 * applyBitmapSettings then applies circle cropping, tiling, gravity, dither, fitting and padding
 * from that JSON.
 */
package com.zalnovio.locker.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.AsyncTask;
import android.view.Gravity;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IDownloadManager;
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
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageUtils {

	/**
	 * Chunk size that copy reads and writes per pass: 4096 bytes.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
    
	private static final IDownloadManager downloadManager = ServiceLocator.getService(IDownloadManager.class);
	
	/**
	 * Weak references let the garbage collector drop cached states once nothing else holds them;
	 * cleared entries are removed when looked up.
	 */
	private static final HashMap<String, WeakReference<ConstantState>> drawables = new HashMap<String, WeakReference<ConstantState>>();
	/**
	 * Guards every access to drawables.
	 */
	private static final Object locker = new Object();
	
	private static Drawable getCachedDrawable(String key) {
		synchronized (locker) {
			WeakReference<ConstantState> wr = drawables.get(key);
			if (wr != null) {
				ConstantState entry = wr.get();
				if (entry != null) {
					// Each cache hit gets a new drawable built from the cached constant state.
					return entry.newDrawable();
				} else {
					drawables.remove(key);
				}
			}
			return null;
		}
	}
	
	private static void setCachedDrawable(String key, Drawable drawable) {
		// Drawables without a constant state are not cached.
		ConstantState cs = drawable.getConstantState();
		if (cs != null) {
			synchronized (locker) {
				drawables.put(key, new WeakReference<ConstantState>(cs));
			}
		}
	}
	
	public static void downloadImage(final URL url, final int maxSize, final ICallback<Drawable, Exception> callback) {
		// The key joins URL and size, for example a URL with size 128 gives "<url>@@128", so the
		// same image at another size is downloaded again.
		final String key = String.format("%s@@%s", url, maxSize);
		Drawable dr = getCachedDrawable(key);
		if (dr != null) {
			// A cache hit calls back at once, on the caller's thread, before downloadImage
			// returns.
			callback.callback(dr);
		} else {
			DownloadImagesTask task = new DownloadImagesTask()  {
				@Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    if (o instanceof Exception) {
                    	callback.error((Exception)o);
                    } else {
                    	BitmapDrawable drawable = (BitmapDrawable)o;
                    	setCachedDrawable(key, drawable);
                    	callback.callback(drawable);
                    }
                }
			};
			// Only one request is passed, and doInBackground reads just the first.
			task.execute(new ImageRequest(url, maxSize));
		}
	}
	
	
	
	/**
	 * Reads until end of stream; neither stream is closed here.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
	/**
	 * Buffers the whole stream in memory so it can be read twice. On an IOException the bytes read
	 * so far are returned.
	 */
	static InputStream copyStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
			out.flush();
		} catch (IOException e) {
			Logger.log(LogLevel.ERROR, e.getMessage());
		} 
		
		final byte[] data = out.toByteArray();
		return new ByteArrayInputStream(data);
	}
		
	/**
	 * With a maximum size the image is decoded twice: first for bounds only, then for pixels with
	 * a sample size. Without one the stream is decoded directly.
	 */
	public static BitmapDrawable getImage(InputStream is, ImageFormat format) {
		Bitmap bm=null;
		if (format != null && format.getMaxSize() != null) {
			InputStream tmp = copyStream(is);		
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeStream(tmp, null, options);
		        
		        int scale = 1;
				if (options.outHeight > format.getMaxSize() || options.outWidth > format.getMaxSize()) {
				    // Picks the power of two nearest, on a log scale, to the needed shrink. Max
				    // 250 with an 800-pixel side: 250/800 is 0.3125, log base 0.5 is about 1.68,
				    // rounded to 2, so scale 4 and 200 pixels. Max 300 gives 1.42, rounded to 1,
				    // scale 2 and 400 pixels, which is above the maximum.
				    scale = (int)Math.pow(2, (int) Math.round( Math.log(format.getMaxSize() / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
				}
				try {
					// Rewinds the in-memory copy to its start for the second decode; the caller's
					// stream has already been read to its end.
					tmp.reset();
				} catch (IOException e) {
					Logger.log(LogLevel.ERROR, e.getMessage());
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				bm = BitmapFactory.decodeStream(tmp, null, options);
			} finally {
				try {
					tmp.close();
				} catch (IOException e) {
					Logger.log(LogLevel.ERROR, e.getMessage());
				}
			}
		} else {
			bm = BitmapFactory.decodeStream(is);		
		}					
		BitmapDrawable bd = new BitmapDrawable(bm);
		if (format != null && format.getMaxDPI() != null) {
			// Sets the density the bitmap is scaled for when drawn, here the format's maxDPI.
			bd.setTargetDensity(format.getMaxDPI());
		}
		return bd;
	}

	/**
	 * Decodes at full size; only the target density is applied.
	 */
	public static BitmapDrawable getImage(InputStream stream, IDisplayFormat displayFormat) {
		Bitmap bm = BitmapFactory.decodeStream(stream);
		BitmapDrawable bd = new BitmapDrawable(bm);
		if (displayFormat != null && displayFormat.getMaxDPI() != null) {
			bd.setTargetDensity(displayFormat.getMaxDPI());
		}
		return bd;
	}
	
	/**
	 * Uses the same two-pass downsampling as the stream version, but reads the resource by id each
	 * time, so no buffering is needed.
	 */
	public static BitmapDrawable getImage(Resources resources, int resourceId, ImageFormat format) {
		Bitmap bm;		
		if (format != null && format.getMaxSize() != null) {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resourceId, options);
			
			int scale = 1;
			if (options.outHeight > format.getMaxSize() || options.outWidth > format.getMaxSize()) {
				scale = (int)Math.pow(2, (int) Math.round( Math.log(format.getMaxSize() / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			bm =  BitmapFactory.decodeResource(resources, resourceId, options);
		} else {				
			bm = BitmapFactory.decodeResource(resources, resourceId);		
		}
		BitmapDrawable bd = new BitmapDrawable(bm);
		if (format != null && format.getMaxDPI() != null) {
			bd.setTargetDensity(format.getMaxDPI());
		}
		return bd;
	}
	
	/**
	 * name is first looked up as a full resource name such as "pkg:drawable/icon". If no id is
	 * found, the part after the first colon becomes a file path, here res/drawable/icon.png, read
	 * from the app package.
	 */
	public static BitmapDrawable getResourceImage(Resources resources, String name, ImageFormat settings) {
		BitmapDrawable bd = null;
		if (name != null) {		
			int id = resources.getIdentifier(name, null, null);
			if (id == 0) {
				int iPos = name.indexOf(":");
				// A colon at index 0 is left in place.
				if (iPos > 0) {
					name = name.substring(iPos+1);
				}
				// The stream may be null when the file is missing; getImage is then called without
				// settings and gives an empty drawable.
				InputStream str = getDrawableStream(resources, name+".png");
				try {
					bd = ImageUtils.getImage(str, str != null ? settings : null);
				} finally {
					if (str != null) {
						try {
							str.close();
						} catch (IOException e) {
							Logger.log(LogLevel.ERROR, e.getMessage());
						}
					}
				}
			} else {
				bd =  ImageUtils.getResourceImage(resources, id, settings);
			}
		}
		return bd;				
	}
	
	/**
	 * Opens a file in the package outside the assets folder; returns null after logging when it
	 * can't be opened.
	 */
	static InputStream getDrawableStream(Resources resources, final String name) {
		FileInputStream str = null;
		try {
			AssetFileDescriptor ad = resources.getAssets().openNonAssetFd("res/"+name);
			str = ad.createInputStream();	
		} catch (IOException e) {
			Logger.log(LogLevel.ERROR, e.getMessage());			
		}
		return str;
	}
	
	/**
	 * Resource id 0 gives null; otherwise the raw resource is decoded with the same size rules as
	 * any stream.
	 */
	public static BitmapDrawable getResourceImage(Resources resources, int rid, ImageFormat settings) {
		BitmapDrawable bm = null;
		if (rid != 0) {	
			InputStream io = resources.openRawResource(rid);
            if (io != null) {
            	bm = getImage(io, settings);        	
            }		
		}				
		return bm;		
	}
	
	/**
	 * Returns null for a null drawable. Later steps may replace the drawable: encircling makes a
	 * new bitmap, fitSize may wrap it in a ScaleDrawable, then padding wraps it in a
	 * LayerDrawable, so padding sits outside the scaled image.
	 */
	public static Drawable applyBitmapSettings(BitmapDrawable bd, JSONObject json, boolean encircle, ITheme theme) {
		if (bd == null) {
			return null;
		}
						
		// Encircles when the JSON value is true, or when the caller allows it and the value is the
		// string "property".
		if (json.optBoolean("encircle") || (encircle && "property".equals(json.optString("encircle", null)))) {			
			bd = encircle(bd);			
		}		
		
		String tileX = json.optString("tileX", null);
		if (tileX != null) {
			// Values must be TileMode names such as REPEAT; anything else makes valueOf throw
			// IllegalArgumentException.
			bd.setTileModeX(Shader.TileMode.valueOf(tileX));
		}
		
		String tileY = json.optString("tileY", null);
		if (tileY != null) {
			bd.setTileModeY(Shader.TileMode.valueOf(tileY));		
		}
		
		// -1 marks a missing value, so only non-negative gravity values are applied.
		int gravity = json.optInt("gravity", -1);
		if (gravity >= 0) {
			bd.setGravity(gravity);
		}
		
		// Dither is always set, to false when the key is absent.
		bd.setDither(json.optBoolean("dither"));
		
		Drawable res = bd;
			
		JSONObject fitSize = json.optJSONObject("fitSize");
		if (fitSize != null) {
			// Sizes go through UnitHelper with the theme and a default of 0; a result of 0 keeps
			// the intrinsic size on that axis.
			int destWidth = UnitHelper.getIntUnit(fitSize.optInt("width"), theme, 0, true);
			int destHeight = UnitHelper.getIntUnit(fitSize.optInt("height"), theme, 0, true);
			
			if (destWidth == 0) {
				destWidth = res.getIntrinsicWidth();
			}
			
			if (destHeight == 0) {
				destHeight = res.getIntrinsicHeight();
			}
			
	        float baseWidth = res.getIntrinsicWidth(),
	            baseHeight = res.getIntrinsicHeight();
	        
	        // Shrinks to fit while keeping the aspect ratio; the image is never enlarged. Example:
	        // 200x100 into 50x50 gives width 50 and height 25, and the height check then passes
	        // since 25 is under 50.
	        if (baseWidth > destWidth) {
	            final float num = destWidth / baseWidth;
	            baseWidth = destWidth;
	            baseHeight *= num;
	        }
	        if (baseHeight > destHeight) {
	            final float num = destHeight / baseHeight;
	            baseHeight = destHeight;
	            baseWidth *= num;
	        }

	        // Keeps at least one pixel per side so a tiny ratio can't collapse the image.
	        baseWidth = Math.max(1, baseWidth);
	        baseHeight = Math.max(1, baseHeight);
	        
	        // Wraps only when the size changed; in the example the factors are 1 - 50/200 and 1 -
	        // 25/100, both 0.75.
	        if (baseWidth != res.getIntrinsicWidth() || baseHeight != res.getIntrinsicHeight()) {
				// ScaleDrawable draws its image only while the image's level is not 0, and an
				// ImageView sets level 0 on its drawable, so the image keeps at least 1; these
				// factors are the share of the original size that is removed.
				res = new ScaleDrawable(res, Gravity.CENTER, 1 - baseWidth / res.getIntrinsicWidth(), 1 - baseHeight / res.getIntrinsicHeight()) {
					@Override
					protected boolean onLevelChange(int level) {
						return super.onLevelChange(Math.max(1, level));
					}
				};
				res.setLevel(1);
			}
		}
			
		JSONObject jBounds = json.optJSONObject("padding");
		if (jBounds != null) {
			// Insets come from l, t, r and b, converted like the fit sizes with a default of 0.
			LayerDrawable ld = new LayerDrawable(new Drawable[] {res}); 			
			ld.setLayerInset(0,					
				UnitHelper.getIntUnit(jBounds.opt("l"), theme, 0, true),
				UnitHelper.getIntUnit(jBounds.opt("t"), theme, 0, true),
				UnitHelper.getIntUnit(jBounds.opt("r"), theme, 0, true),
				UnitHelper.getIntUnit(jBounds.opt("b"), theme, 0, true)
			);
			res = ld;
		}
		return res;
	}
	
	/**
	 * Same as the four-argument form with no property consumer.
	 */
	public static Drawable createBitmap(Context context, JSONObject image, ITheme theme) {				
		return createBitmap(context, image, theme, null);
	}
	
	public static Drawable createBitmap(Context context, JSONObject image, ITheme theme, IPropertyConsumer propConsumer) {
		Drawable d = null;
		if (image != null) {
			// The screen density becomes the target DPI of theme bitmaps.
			final int maxDpi = ImageUtils.getScreenDensity(context);

			JSONObject provider = image.optJSONObject("provider"); 
			if (provider != null) {				
				IBuilder builder = ServiceLocator.getService(IBuilder.class);
				// The built component must implement IDrawableProvider for this cast.
				IDrawableProvider dProvider = (IDrawableProvider) builder.Build(ComponentDefinition.create(provider, theme), theme);
				if (dProvider != null) {
					// The consumer's properties are handed to the provider before it creates the
					// drawable.
					if (propConsumer != null && dProvider instanceof IPropertyConsumer) {
						((IPropertyConsumer)dProvider).setProperties(propConsumer.getProperties());
					}
					d = dProvider.getDrawable();
					if (d instanceof BitmapDrawable) {										
						// encircle is false here, so only a JSON value of true encircles.
						d = applyBitmapSettings((BitmapDrawable)d, image, false, theme);
					}
					// A built provider ends the lookup even when its drawable is null; only a null
					// provider falls back to src.
					return d;
				}
			} 
			
			// A missing src passes null to the theme.
			d = theme.getBitmap(image.optString("src", null), new IDisplayFormat() {								
				@Override
				public Integer getMaxDPI() {
					return maxDpi;
				}
			});			
			if (d instanceof BitmapDrawable) {										
				d = applyBitmapSettings((BitmapDrawable)d, image, false, theme);
			}
			
		}
		return d;
	}

	public static int getScreenDensity(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * Draws a circle filled with the image into a new ARGB_8888 bitmap of the same size, so
	 * everything outside the circle is transparent. The radius is half the longer side: a 100x60
	 * image gets radius 50 centred at (50, 30), so the circle is cut flat at the top and bottom
	 * edges.
	 */
	public static BitmapDrawable encircle(BitmapDrawable bd) {
		Bitmap bOld = bd.getBitmap();
		Bitmap bmp = Bitmap.createBitmap(bOld.getWidth(), bOld.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		Paint mPaint = new Paint();
		mPaint.setDither(true);
	    mPaint.setShader(new BitmapShader(bOld, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
	    cv.drawCircle(bOld.getWidth()/2, bOld.getHeight()/2, Math.max(bOld.getWidth(), bOld.getHeight()) / 2, mPaint);
	    return new BitmapDrawable(bmp);
	    
	}
	    
	/**
	 * Carries the URL and size limit into the background task.
	 */
	static class ImageRequest {
		public URL url;
		public int maxSize;
		ImageRequest(URL url, int maxSize) {
			this.url = url;
			this.maxSize = maxSize;
		}
	}
	
	/**
	 * Returns the drawable or the IOException as one Object, since AsyncTask passes a single
	 * result to onPostExecute.
	 */
	static class DownloadImagesTask extends AsyncTask<ImageRequest, Void, Object> {
		
        @Override
        protected Object doInBackground(ImageRequest... urls) {
            return download_Image(urls[0]);
        }

        private Object download_Image(final ImageRequest aUrl) {
        	Object result;
            try {
                URL urlToDownload = aUrl.url;
                URLConnection conn = urlToDownload.openConnection();
                conn.connect();                
                InputStream is = conn.getInputStream();                
                // The response is buffered fully before decoding, and getImage copies it again for
                // its two decode passes.
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                copy(is, buf);
                is.close();
                is = new ByteArrayInputStream(buf.toByteArray());
                // The request's maxSize limits the decoded size; no target density is set.
                BitmapDrawable bm = getImage(is, new ImageFormat() {					
					@Override
					public Integer getMaxSize() {
						return aUrl.maxSize;
					}
					
					@Override
					public Integer getMaxDPI() {
						return null;
					}
				});
                is.close();
                result = bm;
            } catch (IOException ex) {
            	result = ex;
            }
            return result;
        }
    }	
	
}
