package com.zalnovio.locker.manager.telephony.sms;

import android.database.Cursor;
import android.net.Uri;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.phone.contacts.IContactsProvider;
import com.zalnovio.locker.phone.sms.ISmsProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads a person's unread messages from the phone's SMS inbox, newest first.
 */
public class SmsProvider implements ISmsProvider {

	private static final Uri INBOX = Uri.parse("content://sms/inbox");

	private Cursor queryUnread(long personId) {
		return ServiceLocator.getService(IContextProvider.class).getContext().getContentResolver().query(INBOX,
				new String[] { "body", "date" }, "read = 0 AND person = ?", new String[] { String.valueOf(personId) }, "date DESC");
	}

	@Override
	public boolean hasUnreadMessages(long personId) {
		return !getUnreadMessages(personId, 1).isEmpty();
	}

	@Override
	public Collection<SmsMessage> getUnreadMessages(long personId, int limit) {
		ArrayList<SmsMessage> messages = new ArrayList<SmsMessage>();
		Cursor cr = queryUnread(personId);
		if (cr == null)
			return messages;
		try {
			IContactsProvider contacts = ServiceLocator.getService(IContactsProvider.class);
			while (messages.size() < limit && cr.moveToNext()) {
				SmsMessage message = new SmsMessage();
				message.personId = personId;
				message.messageContent = cr.getString(0);
				message.time = cr.getLong(1);
				message.contact = contacts.getContactById(personId);
				messages.add(message);
			}
		} finally {
			cr.close();
		}
		return messages;
	}
}
