package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalnovio.locker.actions.SelectBackgroundAction;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.IThemeManager;
import com.zalnovio.locker.ui.widgets.IAction;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionBranchesTest {

	static Object build(String json) throws Exception {
		ITheme theme = ServiceLocator.getService(IThemeManager.class).getCurrentTheme();
		return ServiceLocator.getService(IBuilder.class).Build(ComponentDefinition.create(new JSONObject(json), theme), theme);
	}

	@Test
	public void unknownMediaMethodFailsAndPictureWithoutConverterIsRefused() throws Exception {
		PhoneHost phone = UnlockTest.lockedPhone();
		try {
			build("{\"type\":\"com.zalnovio.locker.actions.MediaAction\",\"args\":{\"method\":\"Rewind\"}}");
			fail("an unknown method builds no media action");
		} catch (IllegalArgumentException expected) {
		}
		IAction select = (IAction) build("{\"type\":\"com.zalnovio.locker.actions.SelectBackgroundAction\"}");
		select.execute(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		phone.pump();
		Intent pick = phone.external.get(phone.external.size() - 1);
		phone.answerPicture(pick, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
		assertEquals(SelectBackgroundAction.CAPTURE_ERROR, ShadowToast.getTextOfLatestToast());
		assertNull(phone.app.getSharedPreferences("Conduit.Locker", Context.MODE_PRIVATE).getString("SHARED$$backgroundSource", null));
	}
}
