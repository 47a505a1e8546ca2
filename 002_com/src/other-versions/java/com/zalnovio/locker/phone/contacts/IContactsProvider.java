/*
 * Looks up a single contact either by phone number or by id.
 */
package com.zalnovio.locker.phone.contacts;

public interface IContactsProvider {
	IContactsProvider$Contact getContactByNumber(String number);

	IContactsProvider$Contact getContactById(long id);
}
