package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragUnlockTest {

	@Test
	public void draggingTheHandleOntoTheUnlockTargetUnlocks() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.drag(160, 232, 272, 232);
		assertEquals(1, UnlockTest.unlocks[0]);
		assertFalse(phone.top() instanceof LockerActivity);
	}
}
