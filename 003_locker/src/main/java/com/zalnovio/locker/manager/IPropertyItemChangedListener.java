package com.zalnovio.locker.manager;

import com.zalnovio.locker.ui.IPropertyConsumer;

/**
 * Receives a group's new property item, or null when it was removed.
 */
public interface IPropertyItemChangedListener {
	void onPropertyItemChanged(IPropertyConsumer item);
}
