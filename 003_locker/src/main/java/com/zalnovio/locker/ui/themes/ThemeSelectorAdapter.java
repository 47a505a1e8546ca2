/*
 * Base array adapter of theme entries for both picker layouts, with a hook that marks the current
 * theme's position.
 */
package com.zalnovio.locker.ui.themes;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalnovio.locker.themes.library.IThemeInfo;

public abstract class ThemeSelectorAdapter extends ArrayAdapter<IThemeInfo> {

	public ThemeSelectorAdapter(Context context) {
		super(context, 0);
	}
	
	public abstract void setSelectedTheme(int pos);

}
