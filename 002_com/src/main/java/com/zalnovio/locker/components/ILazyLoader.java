package com.zalnovio.locker.components;

/**
 * A more advanced preloader scheme that can listen to the loading results and state of a new component
 * the interface loads and init the views in the background and let builders know when they are done
 */
public interface ILazyLoader {

	/**
	 * The lazy loader's initialization function,
	 * here the derived component will initialize, check for resources, etc.
	 * {@link ReadyState} tells whether or not the object is ready to be displayed
	 */
	void init();

	/**
	 * Retrieves the ready state of the component, in order to check if it can
	 * be used or if it needs some initialization. Once set to {@link ReadyState#Ready} the component will not change state.
	 */
	ReadyState getReadyState();

	/**
	 * Register to be called when ready state is known, includes error and progress reporting
	 *
	 * @param callback A callback to be invoked when loading state is changed
	 */
	void registerReadyCallback(ICallback<Boolean, Exception> callback);

	/**
	 * Enumeration for the ready state, used with {@link ILazyLoader}
	 *
	 */
	enum ReadyState {Loading, Ready, Error}
}
