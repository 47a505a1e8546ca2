package com.zalnovio.locker.manager.events;

/**
 * Asked to show or hide the views of a visibility provider id.
 */
public interface IOnVisibilityRequestListener extends IEvent {
	void onVisibilityRequest(int providerId, boolean visible);
}
