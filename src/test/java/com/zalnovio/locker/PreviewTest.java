package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	@Test
	public void previewShowsTheLockScreenWithAHint() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.launch();
		phone.tap(phone.find("Preview"));
		assertTrue(phone.top() instanceof LockerActivity);
		assertEquals("To open Settings, tap Menu >> Settings", ShadowToast.getTextOfLatestToast());
	}
}
