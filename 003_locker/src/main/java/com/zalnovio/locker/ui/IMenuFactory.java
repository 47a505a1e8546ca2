/*
 * Contract for an initializable source of a menu view that reports clicks on it to one registered
 * listener.
 */
package com.zalnovio.locker.ui;

import android.view.View;

import com.zalnovio.locker.components.IInitializable;

public interface IMenuFactory extends IInitializable
{
    public View getMenuView();
    public void setClickListener(MenuClickListener listener);
    public interface MenuClickListener
    {
        public void onMenuClicked(IMenuFactory menuFactory);
    }
}
