package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.services.LockerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiblingLockerTest {

	@Test
	public void deathBroadcastNamingAnotherPackageTurnsThisLockerOff() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.advance(Duration.ofSeconds(2));
		phone.sendBroadcast(new Intent("CONDUIT_LOCKER_DEATH").putExtra("survivor_packagename", "other.pkg"));
		assertFalse(phone.app.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE).getBoolean("SHARED$$IsLockerEnabled", true));
		assertNull(phone.service(LockerService.class));
	}
}
