package com.zalnovio.locker.components;

/**
 * Indicates an interface that supports async callback
 * Either callback or error is called once
 *
 * @param <T> - type of data to be passed to the callback
 * @param <E> - type of errors returned, should derive from {@link Throwable}
 */
public interface ICallback<T, E extends Throwable> {
	/**
	 * On success callback
	 *
	 * @param data - callback data, or null
	 */
    void callback(T data);

    /**
     * On error callback
     *
     * @param reason - reason why error callback was invoked
     */
    @SuppressWarnings("unused")
	void error(E reason);
}
