/*
 * Provides views built from a theme layout named by the "layout" argument. The layout is looked up
 * on first use and cached. With "singleServe" the cache is dropped after each view, so the next
 * call looks it up again. The icon comes from the "icon" image argument, and dispose releases the
 * cached layout.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.themes.ILayout;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.ThemeLayout;
import com.zalnovio.locker.utils.ImageUtils;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

public class LayoutViewProvider extends Initializable
		implements IViewProvider, IDisposable {

	IComponentDefinition mDefinition;
	private ILayout mLayout;
	private boolean singleServe;
	
	protected Drawable createDrawable(JSONObject image) {
		return image == null ? null : ImageUtils.createBitmap(getManager().getContext(), image, getTheme());
	}

	@Override
	public IComponentDefinition getDefinition() {
		return mDefinition;
	}

	@Override
	public View getView() {
		// Each call wraps the layout in a new ThemeLayout; the result is null when the theme has
		// no layout of that name.
		View view = null;
		ThemeLayout themeLayout = null;
		if(mLayout == null)
			mLayout = getTheme().getLayout(getArgs().optString("layout"));
		if (mLayout != null) {
			themeLayout = new ThemeLayout(mLayout, getManager());
			if(singleServe)
				mLayout = null;
		}
		return themeLayout != null ? themeLayout.getView() : view;
	}

	@Override
	public BitmapDrawable getIcon(ImageFormat format) {
		// Returns null when there is no "icon" argument.
		return (BitmapDrawable) createDrawable(getArgs()
				.optJSONObject("icon"));
	}

	@Override
	public void init(IComponentDefinition definition, ITheme theme,
			IContextProvider contextProvider) {
		super.init(definition, theme, contextProvider);
		mDefinition = definition;
	}

	@Override
	protected void onInitComplete() {
		// optBoolean yields false when the key is absent, so the layout is cached by default.
		singleServe = getArgs().optBoolean("singleServe");
	}

	@Override
	public void dispose() {
		// Only layouts that implement IDisposable are disposed; the cache is cleared either way.
		if(mLayout instanceof IDisposable)
			((IDisposable)mLayout).dispose();
		mLayout = null;
	}

	@Override
	public String getName() {
		return getArgs().optString("name");
	}

	@Override
	public String getDescription() {
		return getArgs().optString("description");
	}
}
