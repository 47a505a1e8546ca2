/*
 * Base ArrayAdapter for theme lists, created with resource id 0. Subclasses build their own item
 * views and define how a selected index is shown.
 */
package com.zalnovio.locker.ui.themes;

import android.content.Context;
import android.widget.ArrayAdapter;

public abstract class  ThemeSelectorAdapter extends ArrayAdapter {

	public ThemeSelectorAdapter(Context context) {
		super(context, 0);
		
	}

	public abstract void setSelectedTheme(int index);
}
