/*
 * Lets a whole map of named properties be set or read at once.
 */
package com.zalnovio.locker.ui;

import java.util.Map;

public interface IPropertyConsumer {
	public void setProperties(Map<String, ? extends Object> properties);
	public Map<String, ? extends Object> getProperties();
}
