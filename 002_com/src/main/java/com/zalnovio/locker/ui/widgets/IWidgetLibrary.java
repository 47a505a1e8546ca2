package com.zalnovio.locker.ui.widgets;

import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.widgets.IViewProvider;
import com.zalnovio.locker.widgets.IWidgetManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Abstraction of methods to register, configure and inflate widgets.
 *
 */
public interface IWidgetLibrary extends IWidgetManager {

	/**
	 * Widgets are keyed by class name and root package (IWidgetManager); setAsWidget assigns a
	 * widget to a numbered slot.
	 */
	List<IWidgetInfo> getAvailableWidgets(ITheme theme);
	
	IViewProvider inflateWidget(JSONObject definition, ITheme theme);

	JSONObject createDefinition(IViewProvider widget);

	/**
	 * Stores the widget shown in container id, or none for null; the container's listeners hear of it.
	 */
	void storeViewProvider(int id, IViewProvider provider);

	IViewProvider getViewProvider(int id, ITheme theme);

	boolean hasViewProvider(int id);

	void registerViewProviderChanged(int id, Runnable callback);

	void unregisterViewProviderChanged(int id, Runnable callback);
}
