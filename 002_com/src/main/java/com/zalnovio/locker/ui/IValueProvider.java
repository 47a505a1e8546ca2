/*
 * A readable and writable value holder that components use to mirror their state.
 */
package com.zalnovio.locker.ui;

public interface IValueProvider
{
	Object getValue();
	void setValue(Object value);
}
