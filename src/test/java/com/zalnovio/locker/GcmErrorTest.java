package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmErrorTest {

	@Test
	public void aGcmRegistrationErrorDropsTheRegistrationId() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		String registration = "com.google.android.c2dm.intent.REGISTRATION";
		phone.push(new Intent(registration).putExtra("registration_id", "reg-1"));
		SharedPreferences prefs = phone.app.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE);
		assertEquals("reg-1", prefs.getString("SHARED$$gcmRegistrationId", null));
		phone.push(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertFalse(prefs.contains("SHARED$$gcmRegistrationId"));
	}
}
