package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

	@Test
	public void fiveUnlocksSendOneReportWithThoseUnlocks() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0}}");
		PhoneHost phone = UnlockTest.lockedPhone();
		for (int i = 0; i < 5; i++) {
			phone.tap(phone.find("Tap to unlock"));
			phone.screenOff();
			phone.screenOn();
		}
		Served.until(phone, () -> server.requests.stream().filter("POST /usage"::equals).count() == 2);
		List<JSONObject> reports = server.reports();
		assertEquals(2, reports.size());
		assertEquals("firstRun", reports.get(0).getJSONArray("actions").getJSONObject(0).getString("action"));
		JSONArray actions = reports.get(1).getJSONArray("actions");
		assertEquals(5, actions.length());
		for (int i = 0; i < 5; i++)
			assertEquals("unlock", actions.getJSONObject(i).getString("action"));
		assertEquals(Served.BASIC, reports.get(1).getJSONObject("head").getJSONObject("theme").getString("id"));
	}
}
