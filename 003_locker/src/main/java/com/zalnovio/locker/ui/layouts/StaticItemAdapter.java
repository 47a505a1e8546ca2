/*
 * Fixed item adapter: at construction it builds one factory per entry of the JSON array using the
 * owning component's builder and theme, and skips entries that build to null. Nothing in this
 * class changes the list afterwards or runs the stored modified callback.
 */
package com.zalnovio.locker.ui.layouts;

import com.zalnovio.locker.ui.ComponentBase;
import com.zalnovio.locker.ui.IUIItemAdapter;
import com.zalnovio.locker.ui.IuiObjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticItemAdapter implements IUIItemAdapter {
	
	StaticItemAdapter(JSONArray items, ComponentBase base){
		// A null array leaves the adapter with an empty list rather than a null one.
		if (items != null){
			for (int  i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				IuiObjectFactory factory = (IuiObjectFactory)ComponentBase.buildItem(item,
						base.getManager().getBuilder(), base.getTheme());
				if (factory != null){
					this.items.add(factory);
				}
			}
		}
	}

	private final List<IuiObjectFactory> items = new ArrayList<IuiObjectFactory>();
	private Runnable callback;

	@Override
	public List<IuiObjectFactory> getItems() {
		// Returns the internal list itself rather than a copy.
		return items;
	}

	@Override
	public void setModifiedCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public Runnable getModifiedCallback() {
		return this.callback;
	}

	
}
