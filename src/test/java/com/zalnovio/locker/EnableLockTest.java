package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.services.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnableLockTest {

	@Test
	public void settingsCheckboxTurnsTheLockerOffAndOnAgain() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.launch();
		// A tap on the row's label does what a tap on the box does.
		phone.tap(phone.find("Lock screen enabled"));
		assertNull(phone.service(LockerService.class));
		phone.screenOff();
		assertFalse(phone.top() instanceof LockerActivity);
		phone.screenOn();
		phone.tap(phone.top().findViewById(android.R.id.checkbox));
		assertNotNull(phone.service(LockerService.class));
		phone.screenOff();
		assertTrue(phone.top() instanceof LockerActivity);
	}
}
