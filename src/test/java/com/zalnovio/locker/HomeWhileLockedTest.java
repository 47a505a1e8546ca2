package com.zalnovio.locker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.services.LockerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeWhileLockedTest {

	@Test
	public void homeWhileLockedKeepsTheLockAndRevivesTheService() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.killService(LockerService.class);
		phone.home();
		phone.advance(Duration.ofSeconds(1));
		assertTrue(phone.top() instanceof LockerActivity);
		assertNotNull(phone.service(LockerService.class));
	}
}
