package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.format.DateFormat;

import com.zalnovio.locker.host.PhoneHost;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetTest {

	/** The middle of the lock screen's widget placeholder (layouts/lock.json, id 131). */
	static final float PLACE_X = 32, PLACE_Y = 404;

	/** A locked phone whose user tapped the empty widget place and chose the theme's clock. */
	static PhoneHost phoneWithClock() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.tap(PLACE_X, PLACE_Y);
		phone.choose("Clock");
		return phone;
	}

	/** Whether the texts hold the date as the clock shows it, by the phone's clock. */
	static boolean showsDate(List<String> texts) {
		return texts.contains(DateFormat.format("EEEE, MMMM d", ShadowSystem.currentTimeMillis()).toString());
	}

	@Test
	public void choosingTheClockShowsTimeAndDateAndTheNextMinute() throws Exception {
		// The widget times its next minute with java.util.Calendar, which reads the JVM's clock,
		// not the phone's. The phone's clock is set to the present, a few minutes ahead of the
		// JVM's, so that the minute the widget waits for has come when the phone's clock has gone
		// one minute on, however long the phone took to start.
		SystemClock.setCurrentTimeMillis(Instant.now().plus(Duration.ofMinutes(5)).toEpochMilli());
		PhoneHost phone = phoneWithClock();
		String time = DateFormat.format("h:mm", ShadowSystem.currentTimeMillis()).toString();
		assertTrue(phone.texts().contains(time));
		assertTrue(showsDate(phone.texts()));
		assertTrue(phone.texts().contains("Clock"));
		phone.screenshot("clock.png");
		phone.advance(Duration.ofMinutes(1));
		assertFalse(phone.texts().contains(time));
		assertTrue(phone.texts().contains(DateFormat.format("h:mm", ShadowSystem.currentTimeMillis()).toString()));
	}
}
