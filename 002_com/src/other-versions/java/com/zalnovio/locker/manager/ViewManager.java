/*
 * Maps integer container ids to IViewContainer instances held through weak references, so
 * registering does not keep a container alive and a lookup may return null once it is collected.
 * Registering an id again replaces the previous container.
 */
package com.zalnovio.locker.manager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ViewManager implements IViewManager {

	private final HashMap containers = new HashMap();
	private Object lock = new Object();
	
	@Override
	public void registerViewContainer(int viewContainerId,
			IViewContainer container) {
		synchronized (lock) {
			containers.put(viewContainerId, new WeakReference(container));
		}
		
	}

	@Override
	public void unregisterViewContainer(int viewContainerId,
			IViewContainer container) {
		synchronized (lock) {
			WeakReference weakRef = (WeakReference) containers.get(viewContainerId);
			if (weakRef != null) {
				IViewContainer tempViewContainer = (IViewContainer) weakRef.get();
				// Removes only if the id still maps to this same container, so a late unregister
				// from an old container cannot drop a newer one; an entry whose container was
				// collected stays.
				if (tempViewContainer != null && tempViewContainer.equals(container)) {
					containers.remove(viewContainerId);
				}
			}
		}
		
	}
	
	@Override
	public IViewContainer getViewContainer(int viewContainerId) {
		// Returns null for an unknown id or a collected container, and reads without taking the
		// lock.
		WeakReference weakRef = (WeakReference) containers.get(viewContainerId);
		return weakRef != null ? (IViewContainer) weakRef.get() : null;
	}

}
