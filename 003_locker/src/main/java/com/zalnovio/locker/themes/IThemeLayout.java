package com.zalnovio.locker.themes;

import android.view.View;

import com.zalnovio.locker.IDisposable;

/**
 * Describes methods for modifying theme elements on screen
 */
public interface IThemeLayout extends IDisposable {

    /**
     * Hides the menu
     */
    void hideMenu();

    /**
     * Toggles the menu visibility
     */
    void toggleMenuVisibility();

    /**
     * @return The view object
     */
    View getView();

}
