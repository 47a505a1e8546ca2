package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.manager.ILastCallsManager;

import java.util.Collection;

/**
 * Receives the last calls list each time it is rebuilt.
 */
public interface IOnLastCallsListChangedListener {
	void OnContactsListChanged(Collection<ILastCallsManager.Contact> contacts);
}
