package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.receivers.LifeReceiver;
import com.zalnovio.locker.services.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {

	@Test
	public void lifeBroadcastRestartsAStoppedLockerService() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.killService(LockerService.class);
		assertFalse(LockerService.isStarted());
		phone.sendBroadcast(new Intent(LifeReceiver.ACTION));
		assertTrue(LockerService.isStarted());
	}
}
