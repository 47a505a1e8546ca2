/*
 * Holds a user-chosen widget in a placeholder and keeps that choice in UI-level preferences under
 * a key built from the component's unique id. Initialization restores the saved widget and falls
 * back to the default provider only when no choice was ever made. Every later setViewProvider call
 * writes the definition back, while changes made elsewhere reload it; the updating flag keeps the
 * component's own writes from looping back through onChange. Clicking in button mode, or selecting
 * an empty non-button placeholder, opens the widget selector once the view exists.
 */
package com.zalnovio.locker.ui;

import android.view.View;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.ui.widgets.IViewProvider;
import com.zalnovio.locker.ui.widgets.IWidgetLibrary;
import com.zalnovio.locker.ui.widgets.IWidgetSelector;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPlaceholderComponent extends ViewButtonComponent implements
		IOnPreferenceChangedListener {
	/**
	 * Preference key for the stored definition, for example "7_widget" for unique id 7;
	 * "7_widget_set" records that a choice was made.
	 */
	private String widgetKey;
	private boolean allowRemove;
	private boolean updating = false;
	private boolean viewCreated = false;

	public void dispose() {
		super.dispose();
		getManager().getEventManager().removeOnPreferenceChangedListener(this);
	}

	protected void onInitComplete() {
		super.onInitComplete();

		widgetKey = String.valueOf(getUniqueId()) + "_widget";
		getManager().getEventManager().addOnPreferenceChangedListener(this, -1);
		allowRemove = getArgs().optBoolean("allowRemove", true);
	}

	@Override
	public void onChange(Level level, String key) {
		// Ignores the writes made by setViewProvider itself and any other key or level, so only
		// outside changes reload the widget.
		if (!updating && Level.UI.equals(level) && widgetKey.equals(key)) {

			try {
				// Calls the parent setter directly so reloading does not save the same definition
				// back.
				super.setViewProvider(loadViewProvider());
			} catch (JSONException e) {
				Logger.log(LogLevel.ERROR, e);
			}
		}
	}

	protected void setViewProvider(IViewProvider viewProvider) {
		super.setViewProvider(viewProvider);

		try {

			// Raised before the saves so onChange skips the notifications they cause; the finally
			// block lowers it even when serializing fails.
			updating = true;
			IPreferencesManager pm = (IPreferencesManager) ServiceLocator
					.getService(IPreferencesManager.class);
			// Recorded even when the provider is null, so removing a widget is remembered and the
			// default is not restored later.
			pm.saveBoolean(Level.UI, widgetKey + "_set", true);
			if (getViewProvider() == null) {
				pm.clear(Level.UI, widgetKey);
			} else {
				IWidgetLibrary lib = (IWidgetLibrary) ServiceLocator
						.getService(IWidgetLibrary.class);
				JSONObject wd = lib.createDefinition(getViewProvider());
				pm.saveString(Level.UI, widgetKey, wd.toString(0));
			}
		} catch (JSONException e1) {
			Logger.log(LogLevel.ERROR, e1.getMessage());
			e1.printStackTrace();
		} finally {
			updating = false;
		}
	}

	protected IViewProvider loadViewProvider() throws JSONException {
		IPreferencesManager pm = (IPreferencesManager) ServiceLocator
				.getService(IPreferencesManager.class);
		String wjson = pm.getStringSetting(Level.UI, widgetKey);
		if (wjson != null) {
			JSONObject widgetJson = new JSONObject(wjson);
			return inflateWidget(widgetJson);
		}

		return null;
	}

	protected boolean hasBeenSet() {

		return ((IPreferencesManager) ServiceLocator
				.getService(IPreferencesManager.class)).getBooleanSetting(
				Level.UI, (widgetKey + "_set"));
	}

	protected void initWidgetProvider() {
		boolean isSet = hasBeenSet();
		try {
			super.setViewProvider(loadViewProvider());
		} catch (Throwable e) {
			Logger.log(LogLevel.ERROR, e);
		}

		// The default applies only when nothing is stored and no choice was ever recorded, so a
		// removed widget stays empty.
		if (getViewProvider() == null && !isSet) {
			super.initWidgetProvider();
		}
	}

	protected void OnViewCreated(final View v) {
		super.OnViewCreated(v);
		if (!asButton()) {
			v.setOnLongClickListener(new PlaceholderLongClickListener(this));
		}
		// selectWidget does nothing until this is set.
		viewCreated = true;
	}

	protected void onClick() {
		// Widget selector on click
		super.onClick();
		if (asButton()) {
			selectWidget();
		}
	}

	protected void selectWidget() {
		if (viewCreated) {
			IWidgetSelector wselector = (IWidgetSelector) ServiceLocator
					.getService(IWidgetSelector.class);
			// Offers removal only when a widget is present and the "allowRemove" argument, true by
			// default, permits it.
			wselector.SelectWidget(getTheme(), getContainerId(),
					new WidgetSelectedObserver(this),
					getViewProvider() != null && allowRemove);
		}
	}

	/*
	 * An empty placeholder opens the widget selector when it gets selected
	 */

	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected && getViewProvider() == null && !asButton()) {
			selectWidget();
		}
	}

}
