package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnovio.locker.activities.LayoutActivity;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Test
	public void launcherAfterTheFirstRunShowsSettingsWhosePreferenceCanBeTicked() throws Exception {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.launch();
		assertTrue(phone.top() instanceof LayoutActivity);
		assertTrue(phone.texts().contains("Lock screen enabled"));
		phone.screenshot("settings.png");
		SharedPreferences prefs = phone.app.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE);
		// Vibrate starts on, as the lock screen treats it, and its summary shows.
		assertTrue(phone.texts().contains("Vibrate when the ringer mode changes"));
		phone.tap(phone.find("Vibrate"));
		assertFalse(prefs.getBoolean("SHARED$$IsVibrate", true));
	}
}
