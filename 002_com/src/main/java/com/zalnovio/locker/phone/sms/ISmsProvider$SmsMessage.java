/*
 * Plain mutable holder for one SMS: contact, text, person id and time.
 */
package com.zalnovio.locker.phone.sms;

import com.zalnovio.locker.phone.contacts.IContactsProvider$Contact;

public class ISmsProvider$SmsMessage {
		public IContactsProvider$Contact contact;
		public String messageContent;
		public Long personId;
		public Long time;
	}
