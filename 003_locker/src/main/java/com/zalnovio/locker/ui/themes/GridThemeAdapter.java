/*
 * Renders each theme as a grid cell showing its name, its first screenshot and a selection marker,
 * and reuses cell views through a holder stored in the view tag. The frame and overlay drawables
 * are read only when a holder is built, so they must be set before the grid creates its cells.
 */
package com.zalnovio.locker.ui.themes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.locker.DrawHelpers;
import com.zalnovio.locker.themes.library.IThemeInfo;

public class GridThemeAdapter extends ThemeSelectorAdapter {

	private Drawable mSelectedOverlay;
	private Drawable mThemeFrame;
	
	/**
	 * Index of the highlighted theme; -1 matches no position, so no marker shows.
	 */
	private int mSelectedPos = -1;
	
	public GridThemeAdapter(Context c) {
		super(c);
	}
	
	public void setSelectedOverlay(Drawable overlay) {
		mSelectedOverlay = overlay;
	}
	
	public void setThemeFrame(Drawable frame) {
		mThemeFrame = frame;
	}

	@Override
	public void setSelectedTheme(int pos) {
		mSelectedPos = pos;
		// Invalidating makes the grid rebind every cell, which moves the marker to the new index.
		notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = DrawHelpers.createThemeGridSelectorItem(getContext());
			convertView.setTag(new holder(convertView));
		}
		holder h = (holder) convertView.getTag();

		IThemeInfo item = getItem(position);
		
		h.title.setText(item.getName());
		// Cleared first so a recycled cell never keeps the previous theme's screenshot when this
		// theme has none.
		h.thumb.setImageDrawable(null);
		if (item.getScreenShots() != null && item.getScreenShots().size() > 0)
			h.thumb.setImageDrawable(item.getScreenshot(0));
		
		h.thumbSelector.setVisibility(position == mSelectedPos ? View.VISIBLE : View.GONE);

		return convertView;
	}

	class holder {
		ImageView thumb;
		ImageView thumbSelector;
		TextView title;

		holder(View base) {
			// ids of the item views built by DrawHelpers
			title = (TextView) base.findViewById(101);
			thumb = (ImageView) base.findViewById(100);
			thumbSelector = (ImageView) base.findViewById(108);
			if (mThemeFrame != null)
			{
				ImageView thumbFrame = (ImageView) base.findViewById(107);
				thumbFrame.setImageDrawable(mThemeFrame);
			}
			
			if (mSelectedOverlay != null)
				thumbSelector.setImageDrawable(mSelectedOverlay);
		}
	}
}
