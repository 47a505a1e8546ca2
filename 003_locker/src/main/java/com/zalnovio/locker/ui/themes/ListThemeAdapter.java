/*
 * Renders each theme as a list row with its name, description, rating text and stars, install and
 * like counts, and first screenshot, and reuses rows through a holder kept in the view tag. Rows
 * have no selection marker, so setSelectedTheme does nothing.
 */
package com.zalnovio.locker.ui.themes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnovio.locker.DrawHelpers;
import com.zalnovio.locker.themes.library.IThemeInfo;
import com.zalnovio.locker.themes.library.IThemeRating;

public class ListThemeAdapter extends ThemeSelectorAdapter {

	public ListThemeAdapter(Context c) {
		super(c);
	}

	@Override
	public void setSelectedTheme(int pos) {}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = DrawHelpers.createThemeListSelectorItem(getContext());
			convertView.setTag(new holder(convertView));
		}
		holder h = (holder) convertView.getTag();

		IThemeInfo item = getItem(position);
		
		h.title.setText(item.getName());
		h.description.setText(item.getDescription());
		
		
		IThemeRating rating = item.getRatings();
		
		// The text shows the raw rating to two decimals while the bar gets half of it, so a rating
		// of 7.0 reads "7.00" and fills 3.5 stars.
		h.rating.setText(String.format("%.2f", rating.getRating()));
		// Counts are appended as plain numbers with fixed English suffixes.
		h.installs.setText(rating.getInstalls() + " installs");
		h.totals.setText(rating.getLikes() + " like this");
		h.ratingBar.setRating(((float) rating.getRating())/2);
		// Cleared first so a reused row never shows the previous theme's screenshot.
		h.thumb.setImageDrawable(null);
		if (item.getScreenShots() != null && item.getScreenShots().size() > 0)
			h.thumb.setImageDrawable(item.getScreenshot(0));

		return convertView;
	}

	class holder {
		TextView title;
		TextView description;
		TextView installs;
		TextView rating;
		TextView totals;
		RatingBar ratingBar;
		ImageView thumb;

		holder(View base) {
			// ids of the item views built by DrawHelpers
			title = (TextView) base.findViewById(101);
			description = (TextView) base.findViewById(102);
			rating = (TextView) base.findViewById(104);
			installs = (TextView) base.findViewById(106);
			totals = (TextView) base.findViewById(105);
			ratingBar = (RatingBar) base.findViewById(103);
			thumb = (ImageView) base.findViewById(100);
		}
	}
}
