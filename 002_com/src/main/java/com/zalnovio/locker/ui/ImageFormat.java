package com.zalnovio.locker.ui;

/**
 * Image constraints combine the DPI limit with a pixel size limit; either may be null.
 */
public interface ImageFormat extends IDisplayFormat{

    /**
     * Will return the maximum size in pixels at which this image is needed, <code>null</code> if no max size is specified
     */
    public Integer getMaxSize();
}
