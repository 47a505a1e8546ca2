/*
 * Holds one page of built items. The items are either given directly or parsed from a JSON object
 * with total, paging.next and items, where each item object is passed through a Builder.
 */
package com.zalnovio.locker.components;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemCollection implements IItemCollection {
	private Collection items;
	private long total;
	private URL next;

	public ItemCollection(Collection items, long total, URL next) {
		this.items = items;
		this.total = total;
		this.next = next;
	}

	public ItemCollection(JSONObject collectionObject, Builder builder) {

		// optLong yields 0 when total is absent.
		total = collectionObject.optLong("total");
		JSONObject paging = collectionObject.optJSONObject("paging");
		// next stays null without a paging object, and a malformed next value is logged and also
		// leaves next null.
		if (paging != null) {
			try {
				next = new URL(paging.optString("next"));
			} catch (MalformedURLException e) {
				Logger.log(Logger$LogLevel.ERROR, e);
			}
		}
		JSONArray itemsArray = collectionObject.optJSONArray("items");
		Collection items = new ArrayList();
		if (itemsArray != null) {
			// Entries that are not objects, and entries the builder returns null for, are skipped.
			// For example, an array of three entries with one string gives two items.
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject itemDef = itemsArray.optJSONObject(i);
				if (itemDef != null) {
					Object item = builder.Build(itemDef);
					if (item != null)
						items.add(item);
				}
			}
		}
		// The constructor always assigns a list here, so getItems never returns null for parsed
		// input, even without an items array.
		this.items = items;
	}

	@Override
	public Collection getItems() {
		return items;
	}

	@Override
	public long getTotal() {
		return total;
	}

	@Override
	public URL getNext() {
		return next;
	}

}
