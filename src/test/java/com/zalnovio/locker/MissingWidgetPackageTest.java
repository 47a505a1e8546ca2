package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.ThemeZip;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.ZipTheme;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissingWidgetPackageTest {

	@Test
	public void widgetWhosePackageIsMissingLeavesThePlaceAsItWas() throws Exception {
		PhoneHost phone = UnlockTest.lockedPhone();
		// A theme with a widget container and an action that chooses its widget; its library names
		// a widget of a package that the phone lacks, and the clock, whose package the bundled
		// theme stored.
		File zip = ThemeZip.write(new File(phone.app.getFilesDir(), "widgets.zip"),
				"manifest.json", "{\"id\":\"3b1f2a4c-8d5e-4f6a-9b7c-1d2e3f4a5b6c\",\"version\":1.0,\"name\":\"Widgets\"}",
				"properties.json", "{}",
				"layouts/lock.json", "{\"components\":["
						+ "{\"type\":\"com.zalnovio.locker.ui.ViewContainerComponent\",\"id\":120,\"args\":{\"layout\":{\"width\":-1,\"height\":110}}},"
						+ "{\"type\":\"com.zalnovio.locker.ui.TextComponent\",\"id\":121,\"args\":{\"text\":\"Choose a widget\",\"layout\":{\"y\":300},"
						+ "\"action\":{\"type\":\"com.zalnovio.locker.actions.SelectWidgetAction\",\"args\":{\"container\":120}}}}]}",
				"widgets.library.json", "{\"widgets\":["
						+ "{\"type\":\"com.example.weather.WeatherWidget\",\"packageName\":\"com.example.weather\",\"version\":1,\"name\":\"Weather\"},"
						+ "{\"type\":\"com.zalnovio.locker.widgets.clock.ClockWidgetCreatorB\",\"packageName\":\"com.zalnovio.locker.widgets\",\"version\":1,"
						+ "\"name\":\"Clock\",\"args\":{\"timeText\":{},\"dateText\":{}}}]}");
		ServiceLocator.getService(IThemeManager.class).setCurrentTheme(ZipTheme.fromFile(zip));
		phone.pump();
		phone.tap(phone.find("Choose a widget"));
		phone.choose("Weather");
		assertFalse(phone.app.getSharedPreferences("Conduit.Locker", 0).contains("UI$$120_widget_set"));
		assertFalse(ClockWidgetTest.showsDate(phone.texts()));
		phone.tap(phone.find("Choose a widget"));
		phone.choose("Clock");
		assertTrue(ClockWidgetTest.showsDate(phone.texts()));
	}
}
