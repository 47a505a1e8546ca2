package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalnovio.locker.host.PhoneHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

	@Test
	public void customImagePickedForTheBackgroundIsShown() throws Exception {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.tap(phone.find("Background"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(1);
		phone.pump();
		Intent pick = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The gallery crops a red picture into the file the request names.
		Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		phone.answerPicture(pick, picture);
		assertEquals("user", phone.app.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE).getString("SHARED$$backgroundSource", null));
		// The screen draws a frame, then the background cross-fades for half a second.
		phone.screenBitmap();
		phone.advance(Duration.ofSeconds(1));
		int pixel = phone.screenBitmap().getPixel(300, 180);
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 80);
	}
}
