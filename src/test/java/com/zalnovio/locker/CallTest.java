package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	@Test
	public void callControlCallsItsNumberAndWithoutANumberOpensTheDialer() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.tap(phone.find("Call"));
		Intent call = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		phone.screenOff();
		phone.screenOn();
		phone.tap(phone.find("Dial"));
		assertEquals(Intent.ACTION_DIAL, phone.external.get(phone.external.size() - 1).getAction());
	}
}
