package com.zalnovio.locker;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.ThemeZip;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.ZipTheme;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrokenLayoutTest {

	@Test
	public void themeWhoseLockJsonHasNoComponentsLeavesTheShownLockAsItWas() throws Exception {
		PhoneHost phone = UnlockTest.lockedPhone();
		File zip = ThemeZip.write(new File(phone.app.getFilesDir(), "broken.zip"),
				"manifest.json", "{\"id\":\"6d3c6a3e-5b7e-4f5c-9a0e-2d1f3b4c5a6b\",\"version\":1.0,\"name\":\"Broken\"}",
				"properties.json", "{}",
				"layouts/lock.json", "{\"background\":{\"type\":\"com.zalnovio.locker.ui.backgrounds.StaticBackground\"}}");
		ITheme broken = ZipTheme.fromFile(zip);
		assertNull(broken.getLayout(ITheme.LAYOUT_LOCK));
		ServiceLocator.getService(IThemeManager.class).setCurrentTheme(broken);
		phone.pump();
		assertTrue(phone.texts().contains("Tap to unlock"));
	}
}
