/*
 * Supplies a value on demand; IParamsProvider registers selectors and IServiceExecutor takes one
 * for its parameters.
 */
package com.zalnovio.locker.components;

public interface ISelector<T> {
	public T Select();
}
