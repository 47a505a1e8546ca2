/*
 * A single menu entry: it creates a standard item view, fills in its title and optional icon from
 * the arguments, and on click runs the configured action before notifying the click listener.
 */
package com.zalnovio.locker.ui.menus;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.locker.DrawHelpers;

public class MenuItem extends MenuFactory {
	protected void onMenuCreated(View menu) {

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action runs first, so the listener is told of the click only after the
				// action has executed.
				executeAction();
				if (mClickListener != null) {
					mClickListener.onMenuClicked(MenuItem.this);
				}
			}
		});

	}

	@Override
	public View getMenuView() {
		View menu = DrawHelpers.createMenuItem(getContext());
		String title = getArgs().optString("title");
		if (title != null) {
			((TextView) menu.findViewById(101)).setText(title);
		}

		Drawable icon = createDrawable(getArgs().optJSONObject("icon"));
		if (icon != null) {
			((ImageView) menu.findViewById(100)).setImageDrawable(icon);
		}

		onMenuCreated(menu);
		return menu;
	}
}
