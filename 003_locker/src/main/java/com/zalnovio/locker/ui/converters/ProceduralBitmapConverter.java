/*
 * Chains bitmap converters. At init it builds one converter from each object in the "converters"
 * argument through the manager's builder, skipping entries that are not objects and builds that
 * return null. convert then passes the image through them in array order, each taking the previous
 * output; with none, the input is returned unchanged.
 */
package com.zalnovio.locker.ui.converters;

import android.graphics.Bitmap;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IBitmapConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProceduralBitmapConverter extends Initializable implements IBitmapConverter {

    final List<IBitmapConverter> converters = new ArrayList<IBitmapConverter>();

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        final JSONArray jConverters = getArgs().optJSONArray("converters");
        if (jConverters != null) {
            for (int i = 0; i < jConverters.length(); i ++) {
                final JSONObject jConverter = jConverters.optJSONObject(i);
                if (jConverter != null) {
                    // The cast throws ClassCastException when the built component is not an
                    // IBitmapConverter.
                    final IBitmapConverter converter = (IBitmapConverter) getManager().getBuilder().Build(ComponentDefinition.create(jConverter, getTheme()), getTheme());
                    if (converter != null) {
                        converters.add(converter);
                    }
                }
            }
        }
    }

    @Override
    public Bitmap convert(Bitmap image, int width, int height) {
        for (IBitmapConverter converter : converters) {
            Logger.d("converting bitmap using %s", converter);
            // Each converter's output becomes the next one's input; a null result is passed along
            // unchanged.
            image = converter.convert(image, width, height);
        }
        return image;
    }
}
