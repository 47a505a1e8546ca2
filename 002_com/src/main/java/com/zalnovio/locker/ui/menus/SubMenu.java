package com.zalnovio.locker.ui.menus;

import android.view.View;

public class SubMenu extends MenuFactory {



	/**
	 * Returns no view; callers must handle null.
	 */
	public View getMenuView() {
		// TODO: Implement something reasonable.
		return null;
	}
}
