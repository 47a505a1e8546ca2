/*
 * Supplies the list form of the theme picker: a plain list view, and a list adapter with no extra
 * drawables.
 */
package com.zalnovio.locker.ui.themes;

import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IHomeKeyBlocker;

public class ListThemeSelector extends ThemeSelector {
	
	public AdapterView getAdapterView() {
		ListView list = new ListView(getContext()) {
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				// Each time the list attaches to a window, it is passed to the home-key blocker's
				// exclude call.
				IHomeKeyBlocker blocker = ServiceLocator.getService(IHomeKeyBlocker.class);
				blocker.exclude(this);
			}
		};
	    list.setCacheColorHint(Color.TRANSPARENT); // keep the background visible while scrolling
	    return list;
	}

	public ThemeSelectorAdapter getAdapter() {
		return new ListThemeAdapter(getContext());
	}
}
