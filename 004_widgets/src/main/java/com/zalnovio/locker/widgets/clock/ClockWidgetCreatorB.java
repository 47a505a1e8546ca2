/*
 * Wraps ClockWidgetB as a configurable widget component. init stores the definition, theme and
 * context provider and must come before getView. getView builds the clock view from the
 * definition's args once and registers this creator with the IBuilder service for disposal under
 * the theme. dispose disposes the view and drops it, so a later getView builds and registers a
 * fresh one.
 */
package com.zalnovio.locker.widgets.clock;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.IDescribeMyself;
import com.zalnovio.locker.components.IInitializable;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.ui.ImageFormat;
import com.zalnovio.locker.widgets.IViewProvider;

import org.json.JSONObject;

public class ClockWidgetCreatorB implements IViewProvider, IInitializable, IDescribeMyself, IDisposable {

	ClockWidgetB view = null;
	ITheme theme;
	IContextProvider mContextProvider;
	IComponentDefinition definition;
	
	@Override
	public void dispose() {
		if(view != null)
		{
			view.dispose();
			view = null;
		}
	}
	
	@Override
	public IComponentDefinition getDefinition() {
		return definition;
	}

	@Override
	public View getView() {
		if(view == null)
		{
			view = new ClockWidgetB(theme, mContextProvider, definition.getArgs());
			ServiceLocator.getService(IBuilder.class).registerDisposable(this, theme);
		}
		return view;
	}

	@Override
	public Drawable getIcon(ImageFormat format) {
		Drawable icon = null;
		JSONObject args = definition.getArgs(); 
		if(args != null)
		{
			// The icon is looked up by name in the theme; without args, an icon key or a theme the
			// result is null.
			String iconName = args.optString("icon", null);
			if(iconName != null && theme != null)
			{
				icon = theme.getBitmap(iconName, format);
			}
		}
		return icon;
	}

	@Override
	public void init(IComponentDefinition definition, ITheme theme,
			IContextProvider contextProvider) {
		this.mContextProvider = contextProvider;
		this.theme = theme;
		this.definition = definition;
		Logger.i("clock widget created");
	}

	@Override
	public String getName() {
		// Falls back to "Clock" when the definition has no name property.
		return (String) definition.getProperty("name", "Clock");
	}

	@Override
	public String getDescription() {
		return (String) definition.getProperty("description", "Clock Widget");
	}
}
