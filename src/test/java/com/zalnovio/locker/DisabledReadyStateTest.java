package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.services.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisabledReadyStateTest {

	@Test
	public void disabledLockerReportsReadyDisabledAndStopsItsService() {
		PhoneHost phone = new PhoneHost();
		phone.app.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE).edit().putBoolean("SHARED$$IsLockerEnabled", false).commit();
		phone.launch();
		assertEquals(QLState.STATE_READY_DISABLED, ReadyStateTest.readyState(phone));
		assertNull(phone.service(LockerService.class));
	}
}
