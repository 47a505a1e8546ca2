package com.zalnovio.locker.manager.events;

import com.zalnovio.locker.manager.IFavoriteContactsManager;

import java.util.Collection;

/**
 * Receives the favourite contacts list each time it is rebuilt.
 */
public interface IOnFavoriteContactsListChangedListener {
	void OnContactsListChanged(Collection<IFavoriteContactsManager.Contact> contacts);
}
