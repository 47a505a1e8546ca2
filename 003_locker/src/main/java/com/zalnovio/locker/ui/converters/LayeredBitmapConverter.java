/*
 * Builds a bitmap of the requested size by stacking the layers listed in the "layers" argument. A
 * layer is a drawable copied from a named property or built by ImageUtils; the available
 * properties are the input image, width and height, held in a map that building a layer may
 * extend. Bitmap layers are drawn in order with their alpha, centered or stretched by the "mode"
 * argument, and recycled afterwards. Without a layers array, the input is returned unchanged.
 */
package com.zalnovio.locker.ui.converters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.IBitmapConverter;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayeredBitmapConverter extends Initializable implements IBitmapConverter {

    public static final int MODE_CENTER = 0;
    public static final int MODE_FILL = 1;

    /**
     * Read at init and defaults to MODE_FILL.
     */
    int mode;

    static class Layer {
        public Layer(Bitmap image, int alpha) {
            this.image = image;
            this.alpha = alpha;
        }

        public final Bitmap image;
        public final int alpha;
    }

    /**
     * Returns null when the ARGB_8888 destination cannot be allocated; the layers are then neither
     * drawn nor recycled.
     */
    static Bitmap stackImages(Collection<Layer> images, int width, int height, int mode) {
        final Bitmap dest;
        try {
            dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ex) {
            Logger.log(Logger.LogLevel.ERROR, ex);
            return null;
        }
        final Canvas canvas = new Canvas(dest);
        for (Layer layer : images) {
            final Bitmap bmp = layer.image;
            final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            final RectF dst;
            if (mode == MODE_CENTER) {
                // Center mode clips the size to the target: a 200x100 layer into 150x300 gets a
                // 150x100 rect offset to (0, 100), so a layer wider than the target is squeezed
                // into it, not cropped.
                dst = new RectF(0f, 0f, Math.min(width, bmp.getWidth()), Math.min(height, bmp.getHeight()));
                dst.offsetTo(width / 2 - dst.width()/2, height / 2 - dst.height()/2);
            } else if (mode == MODE_FILL) {
                // Fill mode stretches every layer to the full target, ignoring its aspect ratio.
                dst = new RectF(0f, 0f, width, height);
            } else {
                dst = null;
            }
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(layer.alpha);
            canvas.drawBitmap(bmp, src, dst, paint);
            // Each layer's bitmap is recycled as soon as it has been drawn, so it must not be used
            // again afterwards.
            bmp.recycle();
        }
        return dest;
    }

    static Drawable createDrawable(JSONObject image, Context context, ITheme theme, IPropertyContainer container) {
        Drawable drawable = null;
        if (image != null) {
            // A layer may name a property to reuse instead of describing an image.
            final String prop = image.optString("property", null);
            if (container != null && container.hasProperty(prop)) {
                drawable = (Drawable) container.getProperty(prop);
                if (drawable != null) {
                    // newDrawable gives a separate Drawable instance, so the bitmap settings below
                    // are applied to that copy and not to the drawable stored in the container.
                    final Drawable.ConstantState cs = drawable.getConstantState();
                    if (cs != null) {
                        drawable = cs.newDrawable();
                    }
                    if (drawable instanceof BitmapDrawable) {
                        drawable = ImageUtils.applyBitmapSettings((BitmapDrawable) drawable, image, true, theme);
                    }
                    return drawable;
                }
            }
            // Reached when no property is named, the container lacks it, or its value is null.
            drawable = ImageUtils.createBitmap(context, image, theme, container);
        }
        return drawable;
    }

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        mode = getArgs().optInt("mode", 1);
    }

    @Override
    public Bitmap convert(Bitmap image, final int width, final int height) {
        final JSONArray layers = getArgs().optJSONArray("layers");
        if (layers != null) {
            final HashMap<String, Object> set = new HashMap<String, Object>(3);
            // The input image, width and height are offered to layers under these property names.
            set.put("image", new BitmapDrawable(image));
            set.put("width", width);
            set.put("height", height);
            // The container is backed by set, so any property stored through it while one layer is
            // built is visible to the layers built after it.
            final IPropertyContainer properties = new IPropertyContainer() {
                @Override
                public void setProperties(Map<String, ? extends Object> properties) {
                    set.putAll(properties);
                }

                @Override
                public Map<String, ? extends Object> getProperties() {
                    return set;
                }

                @Override
                public void setProperty(String property, Object val) {
                    set.put(property, val);
                }

                @Override
                public Object getProperty(String property) {
                    return set.get(property);
                }

                @Override
                public boolean hasProperty(String property) {
                    return set.containsKey(property);
                }
            };
            final List<Layer> bitmaps = new ArrayList<Layer>();
            for (int i = 0; i < layers.length(); i++) {
                final JSONObject jLayer = layers.optJSONObject(i);
                final Drawable dr = createDrawable(jLayer, getContext(), getTheme(), properties);
                // Null and non-bitmap drawables are skipped without notice; alpha defaults to 255,
                // which is fully opaque.
                if (dr instanceof BitmapDrawable) {
                    bitmaps.add(new Layer(((BitmapDrawable) dr).getBitmap(), jLayer.optInt("alpha", 255)));
                }
            }
            // Replaces the input with the stacked result, which is null if allocation failed.
            image = stackImages(bitmaps, width, height, mode);
        }
        return image;
    }
}
