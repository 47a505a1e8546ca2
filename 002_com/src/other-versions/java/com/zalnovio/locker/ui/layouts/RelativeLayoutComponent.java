/*
 * Builds a RelativeLayout from the JSON "items" array in its arguments. Each item is built into a
 * UI object factory, and its view is added to the layout. Children that also hold properties are
 * remembered. Later property changes on this component are forwarded to those children, so they
 * stay in step with the parent.
 */
package com.zalnovio.locker.ui.layouts;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IPropertyContainer;
import com.zalnovio.locker.ui.IuiObjectFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelativeLayoutComponent extends ComponentBase {
	/**
	 * Filled only inside inflateView, so property changes made before the view is inflated reach
	 * this component alone.
	 */
	private final List propertyContainers = new ArrayList();

	@Override
	public void setProperty(String propertyName, Object value) {
		// The component takes the value first, then each remembered child gets the same name and
		// value.
		super.setProperty(propertyName, value);
		for (Iterator i = propertyContainers.iterator(); i.hasNext();) {
			IPropertyContainer propertyContainer = (IPropertyContainer) i.next();
			propertyContainer.setProperty(propertyName, value);
		}
	}
	
	@Override
	public void setProperties(Map properties) {
		super.setProperties(properties);
		for (Iterator i = propertyContainers.iterator(); i.hasNext();) {
			IPropertyContainer propertyContainer = (IPropertyContainer) i.next();
			propertyContainer.setProperties(properties);
		}
	}

	@Override
	protected View inflateView() {
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setId(getUniqueId());
		// The background colour is applied first; a background drawable, when present, replaces
		// it.
		if (getBgColor() != null) {
			layout.setBackgroundColor(getBgColor());
		}
		Drawable background = getBackground();
		if (background != null) {
			layout.setBackgroundDrawable(background);
		}
		layout.setLayoutParams(getLayout());
		getManager().getBuilder();
		// optJSONArray gives null when "items" is absent or not an array, which yields an empty
		// layout.
		JSONArray items = getArgs().optJSONArray("items");
		if(items!=null) {
			for(int i=0; i<items.length(); i++) {
				// Entries that are not JSON objects give null and are skipped.
				JSONObject itemDef = items.optJSONObject(i);
				if(itemDef!=null){
					IuiObjectFactory f = (IuiObjectFactory) buildItem(itemDef);
					// The child gets this component's current property map before being
					// remembered, so it starts with the same values that later updates will
					// change.
					if(f instanceof IPropertyContainer) {
						((IPropertyContainer)f).setProperties(mProperties);
						propertyContainers.add(f);
					}
					
					// A null factory or a factory without a view adds nothing to the layout.
					if(f!=null){
						View view = f.getView();
						if(view!=null){
							layout.addView(view);
						}
					}
				}
			}
		}
		return layout;
	}

}
