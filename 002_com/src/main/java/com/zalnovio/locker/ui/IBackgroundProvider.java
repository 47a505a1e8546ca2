package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;

/**
 * This interface declares methods for an object which can provide a background
 * for the current view.
 */
public interface IBackgroundProvider {

    /**
     * Interface for listening to background changes
     */
    public interface IBackgroundChangedListener {
        /**
         * This method will be called when the current background image changes
         */
        void backgroundChanged();
    }

    /**
     *
     * @return The current background
     */
    public Drawable getBackground();

    /**
     * Register for changes to this background
     * @param listener Background change listener
     * @param priority The priority to override default order for views
     */
    public void addBackgroundChangedListener( IBackgroundChangedListener listener, int priority );

    /**
     * Remove a listener previously registered for changes to this background
     * @param listener Background change listener
     */
    public void removeBackgroundChangedListener( IBackgroundChangedListener listener );
}
