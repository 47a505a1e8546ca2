package com.zalnovio.locker.components;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemCollection<T> implements IItemCollection<T> {

	private Collection<T> items;
	private long total;
	private URL next;
	
	public ItemCollection(Collection<T> items, long total, URL next) {
		this.items = items;
		this.total = total;
		this.next = next;
	}
	
	/**
	 * Reads "total", "paging.next" and "items"; entries that are not objects or that build to null
	 * are skipped.
	 */
	public ItemCollection(JSONObject json, Builder<JSONObject, T> builder) {				
		total = json.optLong("total");
		
		final JSONObject paging = json.optJSONObject("paging");
		if (paging != null) {
			try {
				// A missing "next" gives an empty string, which makes the URL fail; the error is
				// logged and next stays null.
				this.next = new URL(paging.optString("next"));
			} catch (MalformedURLException e) {
				Logger.log(LogLevel.ERROR, e);
			}
		}
		
		JSONArray jItems = json.optJSONArray("items");
		Collection<T> items = new ArrayList<T>();		
		if (jItems != null) {
			for (int i = 0; i < jItems.length(); i++) {
				JSONObject jItem = jItems.optJSONObject(i);
				if (jItem != null) {
					final T item = builder.build(jItem);
					if (item != null) {
						items.add(item);
					}					
				}
			}
		}
		this.items = items;
	}
	
	@Override
	public Collection<T> getItems() {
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
