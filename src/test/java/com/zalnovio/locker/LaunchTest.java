package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void controlsLaunchTheirComponentUrlAndIntent() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.tap(phone.find("Camera"));
		assertEquals("com.android.camera/.Camera", phone.external.get(phone.external.size() - 1).getComponent().flattenToShortString());
		phone.screenOff();
		phone.screenOn();
		phone.tap(phone.find("Web"));
		Intent view = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/", view.getDataString());
		phone.screenOff();
		phone.screenOn();
		phone.tap(phone.top().findViewById(118));
		assertEquals("android.media.action.STILL_IMAGE_CAMERA", phone.external.get(phone.external.size() - 1).getAction());
	}
}
