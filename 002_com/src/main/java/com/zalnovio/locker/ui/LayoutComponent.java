/*
 * A component that takes its view from a named theme layout instead of building one. After init it
 * looks up the layout named by the "layout" argument and keeps that layout's root view factory,
 * which inflateView then asks for the view.
 */
package com.zalnovio.locker.ui;

import android.view.View;

import com.zalnovio.locker.themes.ILayout;

public class LayoutComponent extends ComponentBase
{
	private IuiObjectFactory rootView;

	@Override
	public int getUniqueId() {
		return super.getUniqueId();
	}
	
	private ILayout layout;
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		String layoutName = getArgs().optString("layout");
		layout = getTheme().getLayout(layoutName);
		// An unknown layout name leaves rootView null, so inflateView returns null.
		if (layout != null)
			rootView = layout.getRootView();
	}
	
	@Override
	protected View inflateView() {
		return rootView != null ? rootView.getView() : null;
	}
}
