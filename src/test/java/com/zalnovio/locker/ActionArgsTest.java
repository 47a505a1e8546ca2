package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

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

@RunWith(RobolectricTestRunner.class)
public class ActionArgsTest {

	@Test
	public void actionsWithoutTheirArgsDoNothing() throws Exception {
		PhoneHost phone = UnlockTest.lockedPhone();
		Activity lock = phone.top();
		int dialogs = ShadowDialog.getShownDialogs().size();
		ITheme theme = ServiceLocator.getService(IThemeManager.class).getCurrentTheme();
		for (String type : new String[] { "CustomActivityAction", "ShowDialogAction", "SetViewAction" }) {
			IAction action = (IAction) ServiceLocator.getService(IBuilder.class).Build(
					ComponentDefinition.create(new JSONObject("{\"type\":\"com.zalnovio.locker.actions." + type + "\"}"), theme), theme);
			action.execute(null);
			phone.pump();
		}
		assertSame(lock, phone.top());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
