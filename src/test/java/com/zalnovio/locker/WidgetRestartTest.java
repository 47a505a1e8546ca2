package com.zalnovio.locker;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.receivers.LifeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetRestartTest {

	@Test
	public void theChosenClockIsBackOnTheLockScreenAfterARestart() {
		PhoneHost phone = ClockWidgetTest.phoneWithClock();
		phone.killProcess();
		phone.sendBroadcast(new Intent(LifeReceiver.ACTION));
		phone.screenOff();
		phone.screenOn();
		assertTrue(phone.top() instanceof LockerActivity);
		assertTrue(ClockWidgetTest.showsDate(phone.texts()));
	}
}
