/*
 * Linear container whose orientation comes from the "orientation" argument, optionally wrapped in
 * scroll views by addScrollable, with items loaded by LayoutBase. Clicks are deferred to onClick,
 * which runs the component's action.
 */
package com.zalnovio.locker.ui.layouts;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LinearLayoutComponent extends LayoutBase {

	@Override
	protected View inflateView() {
		LinearLayout layout = new LinearLayout(getContext()) {

			@Override
			public boolean performClick() {
				// Deferring lets the platform click handling finish before the action runs.
				post(new Runnable() {
					
					@Override
					public void run() {
						onClick();
					}
				});
				return super.performClick();
			}
		};
		// Uses LinearLayout's constants, 0 horizontal and 1 vertical, defaulting to vertical when
		// absent.
		layout.setOrientation(getArgs().optInt("orientation", LinearLayout.VERTICAL));
		layout.setFocusable(true);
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
		// Returns the scroll wrapper when one is configured, while the linear layout stays the
		// base view that receives items.
		return addScrollable(layout);
	}
	
	protected View transformView(View view){
		if (view != null){
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Copies foreign params into LinearLayout params, keeping size and any margins, so
			// children lay out correctly in this container.
			if (lp != null && !(lp instanceof LinearLayout.LayoutParams)){
				if (lp instanceof ViewGroup.MarginLayoutParams){
					view.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
				} else {
					view.setLayoutParams(new LinearLayout.LayoutParams(lp));
				}
			}
		}
		return super.transformView(view);
	}

	@Override
	protected void onClick() {
		super.onClick();
		executeAction();
	}

}
