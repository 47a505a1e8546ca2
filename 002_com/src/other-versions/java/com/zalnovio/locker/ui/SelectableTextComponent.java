/*
 * A text component that can be selected, optionally as one member of a radio group named by the
 * "group" argument. Selecting it first clears its group through the manager, then restyles the
 * view with the selected background and text color. When a value provider is present, it holds the
 * selected state instead of the local field. At view creation its stored value decides whether the
 * item starts selected; without a provider, the "selected" argument does, by running the click
 * path.
 */
package com.zalnovio.locker.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.locker.manager.ISelectable;

public class SelectableTextComponent extends TextComponent implements ISelectable
{
	private boolean selected;
	

	
	
	
	@Override
	public void dispose() {
		// Leaving the group means later clears of that group no longer reach this item.
		super.dispose();
		if(getGroupId() != null)
		{
			getManager().getSelectableGroupsManager().unregisterSelectableRadioItem(getGroupId(), this);
		}
	}
	
	@Override
	public void setSelected(boolean v) {
		TextView button = (TextView)getView();
		if(button != null)
		{
			selected = v;
			button.setBackgroundDrawable(getBackground());
			applyTextFormat(button);
			IValueProvider valueProvider = getValueProvider();
			if(valueProvider != null)
			{
				valueProvider.setValue(v);
			}
		}
	}
	
	@Override
	public boolean getSelected()
	{
		IValueProvider valueProvider = getValueProvider();
		// A present value provider wins over the local flag, and its value must be a Boolean.
		return valueProvider != null ? (Boolean)valueProvider.getValue() : selected;
	}


	protected String getGroupId()
	{
		return getArgs().optString("group", null);
	}


	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		if(getGroupId() != null)
		{
			getManager().getSelectableGroupsManager().registerSelectableRadioItem(getGroupId(), this);
		}
	}
	
	@Override
	protected Drawable getBackground()
	{
		return selected ? createDrawable(getArgs().optJSONObject("selectedBgImage")) : super.getBackground();
	}
	
	
	@Override
	protected void OnViewCreated(View view) {
		super.OnViewCreated(view);
		IValueProvider valueProvider = getValueProvider();
		if(valueProvider != null)
		{
			if((Boolean)valueProvider.getValue())
			{
				setSelected();
	        }
		}
		else if(getArgs().optBoolean("selected"))
		{
			onClick();
		}
	}


	protected void setSelected() {
		// The group is cleared before this item is marked, so the clearing cannot undo this item's
		// own selection.
		getManager().getSelectableGroupsManager().clearRadioGroup(getGroupId());
		setSelected(true);
	}
	
	@Override
	protected void onClick()
	{
		super.onClick();
		setSelected();
	}
	
	@Override
	protected int getColor()
	{
		if(selected)
		{
			// With no "selectedColor" given, a selected item keeps the normal color.
			String colorString = getArgs().optString("selectedColor", null);
			if(colorString != null)
			{
				return Color.parseColor(colorString);
			}
		}
		return super.getColor();
	}

}
