package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnovio.locker.host.PhoneData;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyCallLogTest {

	@Test
	public void emptyCallLogShowsNoCallTargetsAndTheDragStillUnlocks() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.hold(160, 232, 150, 250);
		assertNull(phone.top().findViewById(120));
		assertNull(phone.top().findViewById(123));
		phone.release(272, 232);
		assertEquals(1, UnlockTest.unlocks[0]);
	}
}
