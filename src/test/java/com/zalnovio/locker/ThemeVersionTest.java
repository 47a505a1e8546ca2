package com.zalnovio.locker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.ThemeZip;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeVersionTest {

	@Test
	public void themeWhoseManifestVersionDiffersFromItsListingIsLostAfterItIsApplied() throws Exception {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		UUID bundled = UUID.fromString("0f8fad5b-d9cb-469f-a165-70867728950e");
		UUID other = UUID.fromString("6d3c6a3e-5b7e-4f5c-9a0e-2d1f3b4c5a6b");
		File zip = ThemeZip.write(new File(phone.app.getFilesDir(), "other.zip"),
				"manifest.json", "{\"id\":\"" + other + "\",\"version\":2.0,\"name\":\"Other\"}",
				"properties.json", "{}",
				"layouts/lock.json", "{\"components\":[{\"type\":\"com.zalnovio.locker.ui.TextComponent\",\"args\":{\"text\":\"Other\"}}]}");
		IThemeLibrary library = ServiceLocator.getService(IThemeLibrary.class);
		library.registerTheme(other, 1.0, zip);
		ServiceLocator.getService(IThemeManager.class).setCurrentTheme(library.getTheme(other));
		phone.advance(Duration.ofSeconds(6));
		assertNull(library.getTheme(other));
		assertNotNull(library.getTheme(bundled));
	}
}
