/*
 * Checks for and fetches a person's unread SMS, up to a limit; SmsMessage holds contact, text,
 * person id and time.
 */
package com.zalnovio.locker.phone.sms;

import com.zalnovio.locker.phone.contacts.IContactsProvider;

import java.util.Collection;

public interface ISmsProvider {
	boolean hasUnreadMessages(long personId);
	
	Collection getUnreadMessages(long personId, int limit);

	public class SmsMessage {
		public IContactsProvider.Contact contact;
		public String messageContent;
		public Long personId;
		public Long time;
	}
}
