package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FailedDownloadTest {

	@Test
	public void aThemeThatTheServerDoesNotHaveKeepsTheCurrentTheme() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":3.0}}");
		PhoneHost phone = new PhoneHost();
		phone.launch();
		Served.until(phone, () -> server.requests.contains("GET /theme/" + Served.BASIC + "/3.0"));
		phone.pump();
		assertEquals(1.0, ServiceLocator.getService(IThemeManager.class).getCurrentTheme().getVersion(), 0);
		assertEquals(1.0, ServiceLocator.getService(IThemeLibrary.class).getTheme(UUID.fromString(Served.BASIC)).getVersion(), 0);
		assertFalse(new File(phone.app.getFilesDir(), "_cache/themes/3.0").exists());
		phone.screenOff();
		assertTrue(phone.texts().contains("Basic lock"));
	}
}
