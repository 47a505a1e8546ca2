package com.zalnovio.locker.components;

/**
 * Selector over a fixed value: Select returns the object it was built with, as given.
 */
public class ObjectSelector<T> implements ISelector<T> {

	private final T mBaseObject;

	public ObjectSelector(T baseObject) {
		mBaseObject = baseObject;
	}

	public T Select() {
		return mBaseObject;
	}
}
