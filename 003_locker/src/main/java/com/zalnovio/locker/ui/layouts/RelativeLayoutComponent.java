/*
 * RelativeLayout container with LayoutBase item loading and optional scroll wrapping. Clicks are
 * posted to onClick, which runs the component's action after the platform click handling.
 */
package com.zalnovio.locker.ui.layouts;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutComponent extends LayoutBase {

	@Override
	protected View inflateView() {
		RelativeLayout layout = new RelativeLayout(getContext()) {

			@Override
			public boolean performClick() {
				post(new Runnable() {
					
					@Override
					public void run() {
						onClick();
					}
				});
				return super.performClick();
			}
		};
		layout.setFocusable(true);
		// An empty listener still makes the layout clickable so performClick is reached.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		layout.setId(getUniqueId());
		Drawable bg = getBackground();
		if (bg != null) {
			layout.setBackgroundDrawable(bg);
		}
		layout.setLayoutParams(getLayout());
		// The RelativeLayout stays the base view even when wrapped.
		return addScrollable(layout);
	}

	@Override
	protected void onClick() {
		super.onClick();
		executeAction();
	}

}
