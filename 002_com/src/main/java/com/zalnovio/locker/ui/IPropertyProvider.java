/*
 * Receives the property container it should feed; ComponentBase passes itself, and null on
 * dispose.
 */
package com.zalnovio.locker.ui;

public interface IPropertyProvider {
	public void setContainer(IPropertyContainer container);
}
