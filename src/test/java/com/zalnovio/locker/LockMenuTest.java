package com.zalnovio.locker;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.zalnovio.locker.activities.LayoutActivity;
import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockMenuTest {

	@Test
	public void lockMenuItemOpensTheSettingsLayout() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.key(KeyEvent.KEYCODE_MENU);
		phone.tap(phone.find("Settings"));
		assertTrue(phone.top() instanceof LayoutActivity && !(phone.top() instanceof LockerActivity));
		assertTrue(phone.texts().contains("Lock screen enabled"));
		// The next screen off and on brings the lock back on top.
		phone.screenOff();
		phone.screenOn();
		assertTrue(phone.top() instanceof LockerActivity);
	}
}
