package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnUnlockListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

	static final int[] unlocks = new int[1];

	static final IOnUnlockListener listener = new IOnUnlockListener() {
		@Override
		public void onUnlock() {
			unlocks[0]++;
		}
	};

	static PhoneHost lockedPhone() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.screenOff();
		phone.screenOn();
		ServiceLocator.getService(IEventManager.class).addEvent(IOnUnlockListener.class, listener, -1);
		return phone;
	}

	@Test
	public void tappingTheUnlockControlUnlocks() {
		PhoneHost phone = lockedPhone();
		phone.tap(phone.find("Tap to unlock"));
		assertEquals(1, unlocks[0]);
		assertFalse(phone.top() instanceof LockerActivity);
	}
}
