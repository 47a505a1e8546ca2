package com.zalnovio.locker.ui;

import java.util.Map;

/**
 * Supplies the UI factory for one item, chosen from that item's properties; may return null when
 * the item gets no UI.
 */
public interface IUIProvider {
	public IuiObjectFactory getUIFactory(Map<String, Object> properties);
}
