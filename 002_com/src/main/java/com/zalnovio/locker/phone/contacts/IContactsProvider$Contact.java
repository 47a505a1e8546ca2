/*
 * Plain mutable holder for a contact's id, number and name.
 */
package com.zalnovio.locker.phone.contacts;

public class IContactsProvider$Contact {
	public long Id;
	public String Number;
	public String Name;
}
