package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.host.PhoneData;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.phone.sms.ISmsProvider;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	@Test
	public void smsProviderAnswersAPersonsUnreadMessagesOnly() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		PhoneData.addContact(phone.app, "Grace", "5550007", false);
		PhoneData.addSms(phone.app, 1, "See you at 8", 7000, false);
		PhoneData.addSms(phone.app, 1, "Old news", 6000, true);
		ISmsProvider sms = ServiceLocator.getService(ISmsProvider.class);
		assertTrue(sms.hasUnreadMessages(1));
		assertFalse(sms.hasUnreadMessages(2));
		Collection<?> unread = sms.getUnreadMessages(1, 5);
		assertEquals(1, unread.size());
		ISmsProvider.SmsMessage message = (ISmsProvider.SmsMessage) unread.iterator().next();
		assertEquals("See you at 8", message.messageContent);
		assertEquals("Grace", message.contact.Name);
	}
}
