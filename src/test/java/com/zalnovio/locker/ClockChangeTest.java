package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClockChangeTest {

	@Test
	public void aClockChangeDoesNotSendTheUsageReportBeforeItsTimeout() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0}}");
		PhoneHost phone = UnlockTest.lockedPhone();
		Served.until(phone, () -> reports(server) == 1);
		phone.tap(phone.find("Tap to unlock"));
		phone.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		phone.advance(Duration.ofSeconds(1));
		assertEquals(1, reports(server));
		phone.advance(Duration.ofHours(2));
		Served.until(phone, () -> reports(server) == 2);
		assertEquals("unlock", server.reports().get(1).getJSONArray("actions").getJSONObject(0).getString("action"));
	}

	static long reports(StandInServer server) {
		return server.requests.stream().filter("POST /usage"::equals).count();
	}
}
