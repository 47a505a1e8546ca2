/*
 * Provides a view built from a named theme layout and an icon described by the "icon" argument.
 * init keeps the component definition for getDefinition, and onInitComplete resolves the layout
 * named by the "layout" argument. Each getView call wraps that layout in a new ThemeLayout and
 * returns that wrapper's view, and an unknown layout name gives null.
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.themes.ILayout;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.ThemeLayout;
import com.zalnovio.locker.ui.widgets.IViewProvider;
import com.zalnovio.locker.utils.ImageUtils;

import org.json.JSONObject;

public class LayoutViewProvider extends Initializable implements IViewProvider {

	private IComponentDefinition definition;

	/**
	 * Unlike ComponentBase there is no property lookup: the image always comes from ImageUtils,
	 * and a null definition gives null.
	 */
	protected Drawable createDrawable(JSONObject definition)
	{
		if (definition == null)
			return null;
		
		Drawable result = ImageUtils.createBitmap(getManager().getContext(), definition, getTheme());
		return result;
	}

	private ILayout layout;
	
	@Override
	public IComponentDefinition getDefinition() {
		return definition;
	}

	@Override
	public View getView() {
		ThemeLayout themeLayout = layout != null ? new ThemeLayout(layout, getManager()) : null;
		return themeLayout != null ? themeLayout.getView() : null;
	}

	@Override
	public BitmapDrawable getIcon(ImageFormat format)
	{
		JSONObject icon = getArgs().optJSONObject("icon");
		// The cast requires ImageUtils to have produced a BitmapDrawable for the icon definition.
		return (BitmapDrawable) createDrawable(icon);
	}
	
	@Override
	public void init(IComponentDefinition definition, ITheme theme, IContextProvider manager) {
		super.init(definition, theme, manager);
		this.definition = definition;
	}

	@Override
	protected void onInitComplete()
	{
		layout = getTheme().getLayout(getArgs().optString("layout"));
	}

}
