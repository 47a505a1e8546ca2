package com.zalnovio.locker;

import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LayoutActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartnerLayoutTest {

	@Test
	public void showLayoutOpensTheThemeLayoutOfThatId() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		QuickLaunchAPI.showLayout(phone.app, 1, false);
		phone.pump();
		assertTrue(phone.top() instanceof LayoutActivity);
		assertTrue(phone.texts().contains("Tap to unlock"));
		// A partner's activation dialog is the theme's layout 500.
		QuickLaunchAPI.showActivationDialog(phone.app);
		phone.pump();
		assertTrue(phone.texts().contains("Turn the lock screen on to use it."));
		assertTrue(phone.texts().contains("Lock screen enabled"));
		// A partner's settings call opens the theme's settings screen.
		QuickLaunchAPI.showSettingActivity(phone.app);
		phone.pump();
		assertTrue(phone.texts().contains("Vibrate when the ringer mode changes"));
	}
}
