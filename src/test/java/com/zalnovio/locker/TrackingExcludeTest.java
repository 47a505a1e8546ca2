package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.ThemeZip;
import com.zalnovio.locker.reports.ActionReport;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingExcludeTest {

	@Test
	public void excludeModeTracksEveryActionButTheListedOnes() throws Exception {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		UUID id = UUID.fromString("6d3c6a3e-5b7e-4f5c-9a0e-2d1f3b4c5a6b");
		File zip = ThemeZip.write(new File(phone.app.getFilesDir(), "tracked.zip"),
				"manifest.json", "{\"id\":\"" + id + "\",\"version\":1.0,\"name\":\"Tracked\",\"preloads\":[{\"type\":"
						+ "\"com.zalnovio.eventTracking.Preloader\",\"packageName\":\"com.zalnovio.eventTracking\",\"version\":1}]}",
				"properties.json", "{}",
				"tracking.json", "{\"id\":\"UA-2\",\"mode\":\"Exclude\",\"events\":[\"unlock\"]}",
				"layouts/lock.json", "{\"components\":[]}");
		IThemeLibrary library = ServiceLocator.getService(IThemeLibrary.class);
		library.registerTheme(id, 1.0, zip);
		ServiceLocator.getService(IThemeManager.class).setCurrentTheme(library.getTheme(id));
		phone.pump();
		IReportManager reports = ServiceLocator.getService(IReportManager.class);
		reports.reportAction(new ActionReport("unlock", null));
		reports.reportAction(new ActionReport("call", null));
		Tracker tracker = GoogleAnalytics.getInstance(phone.app).getTracker("UA-2");
		assertEquals(1, tracker.events.size());
		assertEquals("call", tracker.events.get(0)[0]);
		assertEquals("none", tracker.events.get(0)[1]);
	}
}
