package com.zalnovio.locker.widgets;

/**
 * Manages the registration and placement of widgets provided by view providers
 */
public interface IWidgetManager {
	/**
	 * Sets a widget for a specific application. 
	 * @param app App to be set as widget
	 * @param index host's index
	 * @param isSurplus is this a surplus or builtin widget
	 */
	public void setAsWidget(Class<? extends IViewProvider> app, int index, boolean isSurplus);
	/**
	 * Removes a widget
	 * @param provider Provider class
	 * @return true if deleted, false otherwise.
	 */
	public boolean unregisterWidget(Class<? extends IViewProvider> provider);
	
	/**
	 * Registers a widget
	 * @param plgn The provider that wants to have its widget registered
	 * @param iconName Name of the widget's icon
	 * @param appId Application id of the widget
	 * @param id ID of widget
	 */
	public void registerWidget(Class<? extends IViewProvider> plgn, String iconName, String appId, int id);
}
