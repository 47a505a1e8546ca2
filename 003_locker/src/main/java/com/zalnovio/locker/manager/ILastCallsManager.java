package com.zalnovio.locker.manager;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.manager.events.IOnLastCallsListChangedListener;
import com.zalnovio.locker.phone.contacts.IContactsProvider;

import java.util.Date;

/**
 * Keeps the list of the last numbers in the call log, newest first, for its listeners.
 */
public interface ILastCallsManager {

	void addOnLastContactsChangedListener(IOnLastCallsListChangedListener listener, int recalls, int maxRequestedContacts);

	void removeOnLastContactsChangedListener(IOnLastCallsListChangedListener listener);

	void updateContactsList();

	/**
	 * One call log entry: its number, CallLog type, date and, when known, the contact's name and
	 * photo.
	 */
	class Contact {
		public String number;
		public int type;
		public String name;
		public Drawable photo;
		public Date date;
		public IContactsProvider.Contact contact;
	}
}
