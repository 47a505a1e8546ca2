package com.zalnovio.locker;

import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LayoutActivity;
import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomLayoutTest {

	@Test
	public void aboutOpensTheCustomLayoutActivityItsProviderNames() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.launch();
		phone.tap(phone.find("About"));
		assertTrue(phone.top() instanceof LayoutActivity && !(phone.top() instanceof LockerActivity));
		assertTrue(phone.texts().contains("A basic lock screen theme."));
	}
}
