package com.zalnovio.locker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.services.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void bootCompletedStartsTheLockerService() {
		PhoneHost phone = new PhoneHost();
		phone.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(phone.service(LockerService.class));
		assertTrue(LockerService.isStarted());
	}
}
