package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalnovio.locker.host.PhoneHost;

import java.io.File;
import java.io.FileOutputStream;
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
		File output = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(output);
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		phone.answer(pick, Activity.RESULT_OK, new Intent().putExtra("picked", true));
		assertEquals("user", phone.app.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE).getString("SHARED$$backgroundSource", null));
		// The screen draws a frame, then the background cross-fades for half a second.
		phone.screenBitmap();
		phone.advance(Duration.ofSeconds(1));
		int pixel = phone.screenBitmap().getPixel(300, 180);
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 80);
	}
}
