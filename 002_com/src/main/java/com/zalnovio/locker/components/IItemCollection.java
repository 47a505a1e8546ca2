/*
 * One page of items, with the overall total and the URL of the next page.
 */
package com.zalnovio.locker.components;

import java.net.URL;
import java.util.Collection;

public interface IItemCollection<T> {
	public Collection<T> getItems();
	public long getTotal();
	public URL getNext();
}
