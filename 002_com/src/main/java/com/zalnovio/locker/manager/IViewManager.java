/*
 * Maps integer container ids to IViewContainer instances, with registration, removal of a specific
 * container, and lookup by id.
 */
package com.zalnovio.locker.manager;

public interface IViewManager {

	void unregisterViewContainer(int viewContainerId, IViewContainer container);

	void registerViewContainer(int viewContainerId, IViewContainer container);

	IViewContainer getViewContainer(int viewContainerId);

}
