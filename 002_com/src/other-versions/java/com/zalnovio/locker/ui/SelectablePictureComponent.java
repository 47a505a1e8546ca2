/*
 * A picture that can be selected, alone or as part of a radio group named by the "group" argument,
 * and shows selectedBgImage while selected. Selection is saved in UI-level preferences under a key
 * built from the unique id and, when a value provider is configured, pushed into that provider and
 * read back from it. On view creation the initial state comes from the provider, else the saved
 * preference, else the "selected" argument. Clicks flip or select depending on "toggle".
 */
package com.zalnovio.locker.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.ISelectable;

import org.json.JSONObject;

public class SelectablePictureComponent extends PictureComponent implements ISelectable {
	
	private boolean selected;
	private boolean buttonMode = false;
	
	protected boolean asButton() {
		return buttonMode;
	}
	
	protected String getGroupId() {
		return getArgs().optString("group", null);
	}
	
	/**
	 * Keys look like "12_widget_selected" for unique id 12, so the id must stay the same across
	 * runs for a saved state to be found; each of these methods requires a registered
	 * IPreferencesManager.
	 */
	protected boolean getSavedSelected() 
	{
		IPreferencesManager prefs = (IPreferencesManager)ServiceLocator.getService(IPreferencesManager.class);
		String key = String.valueOf(getUniqueId()) + "_widget_selected";
		return prefs.getBooleanSetting(IPreferencesManager.Level.UI, key);
	}
	
	protected void setSavedSelected(boolean value) 
	{
		IPreferencesManager prefs = (IPreferencesManager)ServiceLocator.getService(IPreferencesManager.class);
		String key = String.valueOf(getUniqueId()) + "_widget_selected";
		prefs.saveBoolean(IPreferencesManager.Level.UI, key, value);
	}
	
	/**
	 * Tells "never saved" apart from "saved false", so the "selected" argument only applies before
	 * any state has been stored.
	 */
	protected boolean hasSelectedBeenSet() 
	{
		IPreferencesManager prefs = (IPreferencesManager)ServiceLocator.getService(IPreferencesManager.class);
		String key = String.valueOf(getUniqueId()) + "_widget_selected";
		return prefs.contains(IPreferencesManager.Level.UI, key);
	}
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		buttonMode = getArgs().optBoolean("asButton");
		// Group membership lets clearRadioGroup deselect other members before one is selected;
		// dispose removes this item from the group again.
		if (getGroupId() != null)
			getManager().getSelectableGroupsManager().registerSelectableRadioItem(getGroupId(), this);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (getGroupId() != null)
			getManager().getSelectableGroupsManager().unregisterSelectableRadioItem(getGroupId(), this);
	}

	protected boolean isToggle() {
		return getArgs().optBoolean("toggle", false);
	}
	
	@Override
	protected Drawable getBackground()
	{
		Drawable result;
		// While selected, selectedBgImage is used, and a missing one gives no background at all.
		if (!selected)
			result = super.getBackground();
		else {
			JSONObject jsSelected = getArgs().optJSONObject("selectedBgImage");
			result = createDrawable(jsSelected);
		}
		return result;
	}
	
	@Override
	public void setSelected(boolean value) {
		// The preference is always saved, but without a view the in-memory flag, background and
		// value provider stay unchanged.
		setSavedSelected(value);
		View view = getView();
		if (view != null) {
			selected = value;
			view.setBackgroundDrawable(getBackground());
			
			IValueProvider valueProvider = getValueProvider();
			if (valueProvider != null) {
				valueProvider.setValue(Boolean.valueOf(selected));
			}
			
			// In button mode a selection is undone at once by a nested call, so the item ends
			// saved and shown as unselected, while the value provider sees true and then false.
			if (asButton()) {
				if (selected) {
					setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Radio-style selection: the whole group is cleared first, then this item is selected.
	 */
	protected void setSelected() {
		getManager().getSelectableGroupsManager().clearRadioGroup(getGroupId());
		setSelected(true);
	}
	
	@Override
	public boolean getSelected() {
		IValueProvider valueProvider = getValueProvider();
		// When present, the provider decides, and its value must be a non-null Boolean; otherwise
		// the in-memory flag is returned.
		return valueProvider != null ? ((Boolean)valueProvider.getValue()).booleanValue() : selected;
	}
	
	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		IValueProvider valueProvider = getValueProvider();
		// The ternary binds last: with a provider its Boolean alone decides; without one, the
		// saved preference decides, or the "selected" argument when nothing has been saved yet.
		if (valueProvider != null ? ((Boolean)valueProvider.getValue()).booleanValue() : getSavedSelected() || (!hasSelectedBeenSet() && getArgs().optBoolean("selected"))) {
			setSelected();
		}
	}
	
	@Override
	protected void onClick()  {
		// The action runs before the selection changes. Toggle items flip their state; others
		// clear their group and select themselves, so clicking an already selected radio item
		// keeps it selected.
		super.onClick();
		boolean toggle = isToggle();
		if (toggle)
			setSelected(!getSelected());
		else
			setSelected();
	}
}
