package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.CallLog;
import android.widget.TextView;

import com.zalnovio.locker.host.PhoneData;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastCallsTest {

	static String text(PhoneHost phone, int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	@Test
	public void lastCallsAndFavouritesShowAsTargetsThatCallBack() {
		PhoneHost phone = new PhoneHost();
		PhoneData.addCall(phone.app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000, "Alice");
		PhoneData.addCall(phone.app, "5550002", CallLog.Calls.OUTGOING_TYPE, 2000, "Bob");
		// A caller who is no contact shows with the call log's cached name.
		PhoneData.addCall(phone.app, "5550199", CallLog.Calls.MISSED_TYPE, 3000, "Pizza Shop");
		PhoneData.addContact(phone.app, "Alice", "5550001", false);
		PhoneData.addContact(phone.app, "Bob", "5550002", false);
		PhoneData.addContact(phone.app, "Dave", "5550004", true);
		PhoneData.addContact(phone.app, "Erin", "5550005", true);
		phone.launch();
		phone.screenOff();
		phone.screenOn();
		phone.hold(160, 232, 150, 250);
		assertEquals("Pizza Shop", text(phone, 120));
		assertEquals("Bob", text(phone, 121));
		assertEquals("Alice", text(phone, 122));
		assertEquals("Dave", text(phone, 123));
		assertEquals("Erin", text(phone, 124));
		phone.release(54, 290);
		Intent call = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550199", call.getDataString());
	}
}
