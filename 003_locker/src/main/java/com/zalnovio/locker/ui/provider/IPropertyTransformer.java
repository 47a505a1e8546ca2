package com.zalnovio.locker.ui.provider;

/**
 * Turns one property value (a JSON object, array or plain value) into another; the result may be
 * a new object or the input itself.
 */
public interface IPropertyTransformer {
	public Object transform(Object object);
}
