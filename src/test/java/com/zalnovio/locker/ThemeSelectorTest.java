package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.View;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IItemCollection;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;
import com.zalnovio.locker.host.ThemeZip;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.themes.library.IThemeInfo;
import com.zalnovio.locker.themes.library.IThemeLibrary;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSelectorTest {

	static final String NIGHT = "3b241101-e2bb-4255-8caf-4136c566a962";

	@Test
	public void selectorListsTheServersThemesWithScreenshotsSearchNarrowsAndAPickIsDownloadedAndApplied() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0}}");
		theme(server, "day.zip", "6d3c6a3e-5b7e-4f5c-9a0e-2d1f3b4c5a6b", "Day", 0xFFEE00);
		theme(server, "night.zip", NIGHT, "Night", 0x1A237E);
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.launch();
		phone.tap(phone.find("Themes"));
		Served.until(phone, () -> phone.find("Night") != null && thumbColor(phone.find("Night")) == 0xFF1A237E);
		assertNotNull(phone.find("Day"));
		assertEquals(0xFF1A237E, thumbColor(phone.find("Night")));

		final List<String> found = new ArrayList<String>();
		ServiceLocator.getService(IThemeLibrary.class).searchThemes("night", 10, new ICallback<IItemCollection<IThemeInfo>, Exception>() {
			public void callback(IItemCollection<IThemeInfo> value) {
				for (IThemeInfo theme : value.getItems())
					found.add(theme.getName());
			}

			public void error(Exception error) {
			}
		});
		Served.until(phone, () -> !found.isEmpty());
		assertEquals("[Night]", found.toString());

		phone.tap(phone.find("Night"));
		phone.advance(Duration.ofMillis(200));
		Served.until(phone, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.pump();
		assertTrue(server.requests.contains("GET /theme/" + NIGHT + "/1.0"));
		assertEquals("Night", ServiceLocator.getService(IThemeManager.class).getCurrentTheme().getName());
		assertEquals(NIGHT, phone.app.getSharedPreferences("Conduit.Locker", 0).getString("SHARED$$THEME_ID", null));
		assertTrue(phone.app.getSharedPreferences("Conduit.Locker", 0).getBoolean("SHARED$$IntendedRestart", false));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	static void theme(StandInServer server, String file, String id, String name, int color) throws Exception {
		BufferedImage image = new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 30; x++)
			for (int y = 0; y < 50; y++)
				image.setRGB(x, y, color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ThemeZip.write(new File(server.data, "themes/" + file),
				"manifest.json", "{\"id\":\"" + id + "\",\"version\":1.0,\"name\":\"" + name + "\"}",
				"properties.json", "{}",
				"layouts/lock.json", "{\"components\":[{\"type\":\"com.zalnovio.locker.ui.TextComponent\",\"args\":{\"text\":\"" + name + "\"}}]}",
				"screenshot.png", png.toByteArray());
	}

	/** The middle pixel of the thumbnail in the grid item that holds the title. */
	static int thumbColor(View title) {
		View thumb = ((View) title.getParent()).findViewById(DrawHelpers.id.theme_thumb);
		if (thumb.getWidth() == 0)
			return 0;
		Bitmap bitmap = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
		thumb.draw(new Canvas(bitmap));
		return bitmap.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
	}
}
