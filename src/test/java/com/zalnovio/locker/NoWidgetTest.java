package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoWidgetTest {

	@Test
	public void choosingNoneEmptiesTheWidgetPlace() {
		PhoneHost phone = ClockWidgetTest.phoneWithClock();
		phone.press(ClockWidgetTest.PLACE_X, ClockWidgetTest.PLACE_Y);
		phone.choose("None");
		assertFalse(ClockWidgetTest.showsDate(phone.texts()));
		assertFalse(phone.texts().contains("Clock"));
		assertFalse(phone.app.getSharedPreferences("Conduit.Locker", 0).getBoolean("UI$$131_widget_set", true));
		assertTrue(phone.texts().contains("Tap to unlock"));
	}
}
