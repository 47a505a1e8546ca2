/*
 * Theme selector that shows themes in an auto-fitting grid. Its adapter gets the "selectedOverlay"
 * and "themeFrame" drawables from the arguments.
 */
package com.zalnovio.locker.ui.themes;

import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.GridView;

public class GridThemeSelector extends ThemeSelector
{
	@Override
	public AdapterView getAdapterView() {
		ThemeGridView grid = new ThemeGridView(this, getContext());
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setHorizontalSpacing(10);
		grid.setVerticalSpacing(10);
		// A cache colour hint of 0 (transparent) keeps a solid colour from being drawn behind
		// items while the grid scrolls over the background.
		grid.setCacheColorHint(0);
		return grid;
	}

	@Override
	public ThemeSelectorAdapter getAdapter() {
		
		// createDrawable gives null for a missing key, and casting null succeeds; a drawable that
		// is not a BitmapDrawable throws ClassCastException.
		BitmapDrawable selectedOverlay = (BitmapDrawable) createDrawable(getArgs().optJSONObject("selectedOverlay"));
		BitmapDrawable themeFrame = (BitmapDrawable) createDrawable(getArgs().optJSONObject("themeFrame"));
		GridThemeAdapter adapter = new GridThemeAdapter(getContext());
		adapter.setSelectedOverlay(selectedOverlay);
		adapter.setThemeFrame(themeFrame);		
		return adapter;
	}
}
