/*
 * Menu entry whose view comes from a DrawHelpers template. The title text goes into child view
 * 101, the icon drawable into child view 100, and a click listener that wraps this item is
 * attached.
 */
package com.zalnovio.locker.ui.menus;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.locker.DrawHelpers;

public class MenuItem extends MenuFactory {
	protected void onMenuCreated(View menu) {
		menu.setOnClickListener(new MenuItemClickListener(this));
	}

	public View getMenuView() {
		View view = DrawHelpers.createMenuItem(getContext());
		String title = getArgs().optString("title");
		// optString returns an empty string rather than null for a missing key, so this branch
		// runs and sets empty text when no title is given.
		if (title != null) {
			TextView disp = (TextView) view.findViewById(101);
			disp.setText(title);
		}
		Drawable icon = createDrawable(getArgs().optJSONObject("icon"));
		if (icon != null) {
			ImageView imageView = (ImageView) view
					.findViewById(100);
			imageView.setImageDrawable(icon);
		}
		// Runs after the title and icon are filled in; subclasses can override it to change click
		// handling.
		onMenuCreated(view);
		return view;
	}
}
