package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;

/**
 * This interface declares methods for an object which can supply a single icon image.
 */
public interface IImageProvider {

    /**
     * Request the icon image for the object.
     * 
     * @param format The requested format of the image
     * @return The formated icon
     */
    public Drawable getIcon( ImageFormat format );
}
