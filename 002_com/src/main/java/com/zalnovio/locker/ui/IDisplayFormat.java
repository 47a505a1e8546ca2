package com.zalnovio.locker.ui;

/**
 * Display constraint for an item; a null DPI means there is no upper limit.
 */
public interface IDisplayFormat{

    /**
     * Will return the maximum DPI at which this item is expected, <code>null</code> if no max DPI is specified
     */
    public Integer getMaxDPI();
}
