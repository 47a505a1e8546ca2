package com.zalnovio.locker;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	@Test
	public void helpAndVersionInfoShowTheirDialogs() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.launch();
		phone.tap(phone.find("Help"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(PhoneHost.texts(dialog.getWindow().getDecorView()).contains("Tap the green bar to unlock."));
		phone.tap(phone.find("Version info"));
		assertTrue(PhoneHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Theme ID: 0f8fad5b-d9cb-469f-a165-70867728950e"));
	}
}
