/*
 * List adapter for themes. Each row shows the name, the description, the rating as text and on a
 * rating bar, the install and like counts, and the first screenshot. Rows are recycled through a
 * view holder kept in the view's tag.
 */
package com.zalnovio.locker.ui.themes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.locker.DrawHelpers;
import com.zalnovio.locker.themes.library.IThemeInfo;
import com.zalnovio.locker.themes.library.IThemeRating;

public class ListThemeAdapter extends ThemeSelectorAdapter {
	public ListThemeAdapter(Context context) {
		super(context);
	}

	/**
	 * Rows show no selection, so the selected index is ignored.
	 */
	@Override
	public void setSelectedTheme(int index) {
		// Not required in this...

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A holder is created only for a new row; a recycled row reuses the holder in its tag.
		if (view == null) {
			view = DrawHelpers.createThemeListSelectorItem(getContext());
			view.setTag(new ThemeListViewHolder(this, view));
		}

		ThemeListViewHolder holder = (ThemeListViewHolder) view.getTag();
		IThemeInfo theme = (IThemeInfo) getItem(position);
		holder.name.setText(theme.getName());
		holder.description.setText(theme.getDescription());
		IThemeRating ratings = theme.getRatings();
		// Formats with two decimals in the default locale; for example, 7.456 becomes "7.46".
		holder.ratingText.setText(String.format("%.2f", ratings.getRating()));
		holder.installs.setText(String.valueOf(ratings.getInstalls())
				+ " installs");
		holder.likes.setText(String.valueOf(ratings.getLikes()) + " like this");
		// The bar shows half the rating value; for example, a rating of 8.0 fills the bar to 4.0.
		holder.ratingBar.setRating((float) ratings.getRating() / 2);
		// Cleared so a recycled row does not keep the previous theme's screenshot.
		holder.screenshot.setImageDrawable(null);
		if (theme.getScreenShots() != null && theme.getScreenShots().size()>0) {
			holder.screenshot.setImageDrawable(theme.getScreenshot(0));
		}	
		return view;
	}

}
