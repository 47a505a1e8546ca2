package com.zalnovio.locker.manager;

import com.zalnovio.locker.ui.IPropertyConsumer;

/**
 * Holds one property item per group name and tells the group's listeners when it changes.
 */
public interface IPropertyBagManager {
	void setPropertyItem(String group, IPropertyConsumer item);

	IPropertyConsumer getPropertyItem(String group);

	void registerPropertyItemChanged(String group, IPropertyItemChangedListener listener);

	void unregisterPropertyItemChanged(String group, IPropertyItemChangedListener listener);
}
