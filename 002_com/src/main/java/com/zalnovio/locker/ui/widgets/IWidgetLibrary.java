package com.zalnovio.locker.ui.widgets;

import com.zalnovio.locker.themes.ITheme;

import java.util.List;

import org.json.JSONObject;

/**
 * Abstraction of methods to register, configure and inflate widgets.
 *
 */
public interface IWidgetLibrary {

	/**
	 * Widgets are keyed by class name and root package; setAsWidget assigns a widget to a numbered
	 * slot.
	 */
	void registerWidget(Class<?> class1, String title, String description, int iconResourceId);

	boolean unregisterWidget(Class<?> class1);

	void setAsWidget(Class<?> class1, int widgetId, boolean overwrite);

	List<IWidgetInfo> getAvailableWidgets(ITheme theme);
	
	IViewProvider inflateWidget(JSONObject definition, ITheme theme);

	JSONObject createDefinition(IViewProvider widget);
}
