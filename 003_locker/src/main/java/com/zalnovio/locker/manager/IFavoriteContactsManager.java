package com.zalnovio.locker.manager;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.manager.events.IOnFavoriteContactsListChangedListener;
import com.zalnovio.locker.phone.contacts.IContactsProvider;

/**
 * Keeps the list of starred and most called contacts for its listeners.
 */
public interface IFavoriteContactsManager {

	void addOnContactsListChangedListener(IOnFavoriteContactsListChangedListener listener, int recalls, int maxRequestedContacts);

	void removeOnContactsListChangedListener(IOnFavoriteContactsListChangedListener listener);

	/**
	 * A favourite: contactType 1 for a starred contact, 0 for a most called number.
	 */
	class Contact {
		public long id;
		public int type;
		public int contactType;
		public int timesCalled;
		public String name;
		public String number;
		public Drawable photo;
		public IContactsProvider.Contact contact;
	}
}
