package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllowRemoveTest {

	static boolean offersRemove() {
		View remove = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
		return remove != null && remove.getVisibility() == View.VISIBLE;
	}

	@Test
	public void placeThatAllowsRemoveOffersItOnceAWidgetIsThere() {
		PhoneHost phone = UnlockTest.lockedPhone();
		phone.tap(ClockWidgetTest.PLACE_X, ClockWidgetTest.PLACE_Y);
		assertFalse(offersRemove());
		phone.choose("Clock");
		phone.press(ClockWidgetTest.PLACE_X, ClockWidgetTest.PLACE_Y);
		assertTrue(offersRemove());
		phone.choose("Remove");
		assertFalse(ClockWidgetTest.showsDate(phone.texts()));
	}
}
