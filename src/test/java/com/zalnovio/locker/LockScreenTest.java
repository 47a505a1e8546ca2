package com.zalnovio.locker;

import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	@Test
	public void screenOffShowsTheThemesLockLayout() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.screenOff();
		assertTrue(phone.top() instanceof LockerActivity);
		assertTrue(phone.texts().contains("Tap to unlock"));
	}
}
