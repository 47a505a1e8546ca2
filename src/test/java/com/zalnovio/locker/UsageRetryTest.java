package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UsageRetryTest {

	@Test
	public void aReportWhosePostFailedIsSentAgainOnceAfterTheTimeout() throws Exception {
		StandInServer down = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0}}");
		PhoneHost phone = UnlockTest.lockedPhone();
		Served.until(phone, () -> down.requests.contains("POST /usage"));
		down.stop();
		for (int i = 0; i < 5; i++) {
			phone.tap(phone.find("Tap to unlock"));
			phone.screenOff();
			phone.screenOn();
		}
		// The server comes back on the same port, and two hours pass.
		StandInServer server = new StandInServer(down.data, new URL(down.base()).getPort());
		try {
			phone.advance(Duration.ofHours(2));
			Served.until(phone, () -> server.requests.contains("POST /usage"));
			assertEquals(1, server.requests.stream().filter("POST /usage"::equals).count());
			List<JSONObject> reports = server.reports();
			assertEquals(2, reports.size());
			JSONArray actions = reports.get(1).getJSONArray("actions");
			assertEquals(5, actions.length());
			for (int i = 0; i < 5; i++)
				assertEquals("unlock", actions.getJSONObject(i).getString("action"));
			// A report that the server answers but does not take is sent again after the timeout.
			server.accept = false;
			for (int i = 0; i < 5; i++) {
				phone.tap(phone.find("Tap to unlock"));
				phone.screenOff();
				phone.screenOn();
			}
			Served.until(phone, () -> server.requests.stream().filter("POST /usage"::equals).count() == 2);
			server.accept = true;
			phone.advance(Duration.ofHours(2));
			Served.until(phone, () -> server.requests.stream().filter("POST /usage"::equals).count() == 3);
			assertEquals(3, server.reports().size());
			assertEquals(5, server.reports().get(2).getJSONArray("actions").length());
		} finally {
			server.stop();
		}
	}
}
