/*
 * Supplies a fixed set of drop items, either passed to the constructor or read from the
 * "dropItems" JSON argument, and caches them.
 */
package com.zalnovio.locker.ui.drag;

import com.zalnovio.locker.components.Initializable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDropItems extends Initializable implements IDropItemProvider {
	private Collection<IDropItem> items;
	
	public StaticDropItems() {
		
	}
	
	public StaticDropItems(Collection<IDropItem> items) {
		this.items = items;
	}

	/**
	 * Protected so a subclass can build its own DropItem for each JSON entry.
	 */
	protected DropItem createDropItem(JSONObject arg) {
		return new DropItem(arg, getTheme());
	}
	
	@Override
	public Collection<IDropItem> getDropItems() {
		// Built only on the first call; entries that are not JSON objects are skipped, and later
		// calls return the same list without rereading the args.
		if(items == null) {
			JSONArray dropItems = getArgs().optJSONArray("dropItems");
			items = new ArrayList<IDropItem>();
			if(dropItems != null) {
				for(int i = 0; i < dropItems.length(); i++) {
					JSONObject arg = dropItems.optJSONObject(i);
					if(arg != null) {
						items.add(createDropItem(arg));
					}
				}
			}
		}
		return items;
	}

	@Override
	public boolean isModified() {
		// Always false, since the cached list does not change once built.
		return false;
	}

}
