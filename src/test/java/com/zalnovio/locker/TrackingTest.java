package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@Test
	public void anUnlockReachesAnalyticsUnderTheNameTheThemeGivesIt() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.tap(phone.find("Tap to unlock"));
		// The bundled theme's tracking.json tracks "unlock" as "Lock screen unlocked".
		Tracker tracker = GoogleAnalytics.getInstance(phone.app).getTracker("UA-10000001-1");
		assertEquals(1, tracker.events.size());
		assertEquals("Lock screen unlocked", tracker.events.get(0)[0]);
		assertEquals("{\"secure\":\"false\"}", tracker.events.get(0)[1]);
	}
}
