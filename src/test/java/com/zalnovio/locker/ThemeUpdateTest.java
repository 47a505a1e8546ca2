package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;
import com.zalnovio.locker.host.ThemeZip;
import com.zalnovio.locker.themes.IThemeManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeUpdateTest {

	@Test
	public void infoNamingANewerThemeVersionDownloadsItAndSwitchesToIt() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":2.0}}");
		ThemeZip.write(new File(server.data, "themes/basic2.zip"),
				"manifest.json", "{\"id\":\"" + Served.BASIC + "\",\"version\":2.0,\"name\":\"Basic 2\"}",
				"properties.json", "{}",
				"layouts/lock.json", "{\"components\":[{\"type\":\"com.zalnovio.locker.ui.TextComponent\",\"args\":{\"text\":\"Basic two\"}}]}");
		PhoneHost phone = new PhoneHost();
		phone.launch();
		IThemeManager themes = ServiceLocator.getService(IThemeManager.class);
		Served.until(phone, () -> server.requests.stream().filter("POST /usage"::equals).count() == 2);
		assertTrue(server.requests.contains("GET /theme/" + Served.BASIC + "/2.0"));
		assertEquals(2.0, themes.getCurrentTheme().getVersion(), 0);
		phone.screenOff();
		assertTrue(phone.texts().contains("Basic two"));
		JSONArray actions = server.reports().get(server.reports().size() - 1).getJSONArray("actions");
		JSONObject change = actions.getJSONObject(actions.length() - 1);
		assertEquals("themeChange", change.getString("action"));
		assertEquals(2.0, change.getJSONObject("params").getDouble("version"), 0);
	}
}
