/*
 * Supplies the grid form of the theme picker: an auto-fit grid view, and a grid adapter set up
 * with the selection overlay and cell frame drawables taken from the component's arguments.
 */
package com.zalnovio.locker.ui.themes;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.UnitHelper;
import com.zalnovio.locker.manager.IHomeKeyBlocker;

public class GridThemeSelector extends ThemeSelector {
	
	public AdapterView getAdapterView() {
		GridView list = new GridView(getContext()) {
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				// Runs on each attach and passes this grid to the home-key blocker's exclude call.
				IHomeKeyBlocker blocker = ServiceLocator.getService(IHomeKeyBlocker.class);
				blocker.exclude(this);
			}
		};
	    // One spacing value, 7 converted through UnitHelper.toPixels, is used between both columns
	    // and rows.
	    int spacing = UnitHelper.toPixels(7).intValue();
	    list.setNumColumns(GridView.AUTO_FIT);
	    list.setHorizontalSpacing(spacing);
	    list.setVerticalSpacing(spacing);
	    list.setCacheColorHint(Color.TRANSPARENT); // keep the background visible while scrolling
	    return list;
	}
	
	public ThemeSelectorAdapter getAdapter() {
		BitmapDrawable selectedOverlay = (BitmapDrawable) createDrawable(getArgs().optJSONObject("selectedOverlay"));
		BitmapDrawable themeFrame = (BitmapDrawable) createDrawable(getArgs().optJSONObject("themeFrame"));
		
		GridThemeAdapter adapter = new GridThemeAdapter(getContext());
		adapter.setSelectedOverlay(selectedOverlay);
		adapter.setThemeFrame(themeFrame);
		return adapter;
	}
}
