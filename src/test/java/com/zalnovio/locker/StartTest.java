package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.services.LockerService;
import com.zalnovio.locker.themes.IThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherBootsTheLoaderAndStartsTheLockerService() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		assertEquals(LockerActivity.class, ServiceLocator.getService(IClassProvider.class).getClass(IClassProvider.CLASS_LOCKER_ACTIVITY));
		assertNotNull(ServiceLocator.getService(IThemeManager.class));
		assertNotNull(phone.service(LockerService.class));
		assertTrue(LockerService.isStarted());
	}
}
