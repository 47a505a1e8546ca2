/*
 * Grid adapter for the theme list. Each cell shows the theme name and its first screenshot as a
 * thumbnail. It also has a frame that is visible only in the cell at the selected position. Cell
 * views are recycled through a view holder stored in the view's tag.
 */
package com.zalnovio.locker.ui.themes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.locker.DrawHelpers;
import com.zalnovio.locker.themes.library.IThemeInfo;

public class GridThemeAdapter extends ThemeSelectorAdapter {
	Drawable selectedOverlay;
	Drawable themeFrame;
	/**
	 * -1 matches no position, so every selection frame stays hidden until a theme is selected.
	 */
	private int selectedPosition = -1;

	public GridThemeAdapter(Context context) {
		super(context);
	}

	public void setSelectedOverlay(Drawable selectedOverlay) {
		this.selectedOverlay = selectedOverlay;

	}

	public void setThemeFrame(Drawable themeFrame) {
		this.themeFrame = themeFrame;
	}

	@Override
	public void setSelectedTheme(int index) {
		selectedPosition = index;
		// Invalidating the data set makes the grid rebuild its cells, so the frame moves to the
		// new position.
		notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// The holder is made only for a new view; a recycled convertView already carries its
		// holder in the tag.
		if (view == null) {
			view = DrawHelpers.createThemeGridSelectorItem(getContext());
			view.setTag(new ThemeGridViewHolder(this, view));
		}

		ThemeGridViewHolder holder = (ThemeGridViewHolder) view.getTag();
		IThemeInfo theme = (IThemeInfo) getItem(position);
		holder.title.setText(theme.getName());
		// Cleared first because a recycled cell still shows the previous theme's thumbnail.
		holder.thumbnail.setImageDrawable(null);
		if (theme.getScreenShots() != null && theme.getScreenShots().size()>0) {
			holder.thumbnail.setImageDrawable(theme.getScreenshot(0));
		}
		// Example: with selectedPosition 2, only the cell at position 2 shows its frame, and all
		// others are GONE.
		holder.selectedFrame.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
		return view;
	}

}
