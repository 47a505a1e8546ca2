/*
 * Builds a fixed list of drop items, one per object in the "dropItems" argument, on the first
 * getDropItems call and returns that same list afterwards. Entries that are not JSON objects are
 * skipped, and isModified is always false.
 */
package com.zalnovio.locker.ui.drag;

import com.zalnovio.locker.components.Initializable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static set {@link IDropItemProvider}. Drop item definitions are taken from the
 * "dropItems" argument and turned into {@link DropItem} instances.
 *
 */
public class StaticDropItems extends Initializable implements IDropItemProvider {

	Collection<IDropItem> mDropItems;

	public StaticDropItems(){
		
	}
	/**
	 * A list passed here is returned as is and the "dropItems" argument is never read.
	 */
	public StaticDropItems(Collection<IDropItem> dropItems){
		mDropItems = dropItems;
	}
	
	/**
	 * Subclasses can override this to create a different item type for each definition.
	 */
	protected DropItem createDropItem(JSONObject item) {
		return new DropItem(item, getTheme());
	}

	public Collection<IDropItem> getDropItems() {
		// Builds the list only once; a missing "dropItems" array leaves it empty rather than null.
		if (mDropItems == null) {
			JSONArray items = getArgs().optJSONArray("dropItems");
			mDropItems = new ArrayList<IDropItem>();
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject obj = items.optJSONObject(i);
					if (obj != null) {
						mDropItems.add(createDropItem(obj));
					}
				}
			}
		}
		return mDropItems;
	}

	public boolean isModified() {
		return false;
	}

}
