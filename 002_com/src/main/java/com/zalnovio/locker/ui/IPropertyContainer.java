/*
 * Adds per-name set, get and presence checks to the bulk property contract.
 */
package com.zalnovio.locker.ui;

public interface IPropertyContainer extends IPropertyConsumer {
	public void setProperty(String name, Object value);
	public Object getProperty(String name);
	public boolean hasProperty(String name);
}
