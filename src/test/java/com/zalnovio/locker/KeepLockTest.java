package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepLockTest {

	@Test
	public void backAndHomeKeepTheLockAndMenuShowsTheMenuBar() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.key(KeyEvent.KEYCODE_BACK);
		phone.key(KeyEvent.KEYCODE_HOME);
		assertTrue(phone.top() instanceof LockerActivity);
		assertFalse(phone.top().isFinishing());
		assertFalse(phone.texts().contains("Unlock"));
		phone.key(KeyEvent.KEYCODE_MENU);
		assertTrue(phone.texts().contains("Unlock"));
	}
}
