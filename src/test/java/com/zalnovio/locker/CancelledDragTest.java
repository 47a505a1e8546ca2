package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.zalnovio.locker.host.PhoneData;
import com.zalnovio.locker.host.PhoneHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CancelledDragTest {

	@Test
	public void aDragAfterACancelledOneShowsTheLatestCall() {
		PhoneHost phone = new PhoneHost();
		PhoneData.addCall(phone.app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000, "Alice");
		phone.launch();
		phone.screenOff();
		phone.screenOn();
		phone.hold(160, 232, 150, 250);
		phone.cancel(150, 250);
		PhoneData.addCall(phone.app, "5550002", CallLog.Calls.OUTGOING_TYPE, 2000, "Bob");
		phone.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		phone.advance(Duration.ofSeconds(2));
		phone.hold(160, 232, 150, 250);
		assertEquals("Bob", LastCallsTest.text(phone, 120));
	}
}
