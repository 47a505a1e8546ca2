package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.zalnovio.locker.host.PhoneHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdleDimTest {

	@Test
	public void idleLockScreenDimsAfterAMinuteWithIdleTimeout() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.advance(Duration.ofSeconds(30));
		assertEquals(30000, Settings.System.getInt(phone.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		phone.advance(Duration.ofSeconds(31));
		assertEquals(750, Settings.System.getInt(phone.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
	}
}
