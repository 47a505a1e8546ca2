/*
 * Supplies a menu view and reports clicks on it to one registered listener, passing itself as the
 * sender.
 */
package com.zalnovio.locker.ui;

import android.view.View;

import com.zalnovio.locker.components.IInitializable;

public interface IMenuFactory extends IInitializable {
	public interface MenuClickListener {
		void onMenuClicked(IMenuFactory sender);
	}
	
	void setClickListener(MenuClickListener listener);
	View getMenuView();
}
