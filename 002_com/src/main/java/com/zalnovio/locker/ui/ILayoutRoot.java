package com.zalnovio.locker.ui;

import android.view.View;

/**
 * Interface for objects which can provide a root Layout for their UI elements
 */
public interface ILayoutRoot {

    /**
     * @return Root layout
     */
    public View getRootLayout();
}
