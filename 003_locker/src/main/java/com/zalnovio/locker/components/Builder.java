package com.zalnovio.locker.components;

/**
 * Converts one input value into a built result; ItemCollection skips items for which this returns
 * null.
 */
public interface Builder<K, T> {
	T build(K value);
}
