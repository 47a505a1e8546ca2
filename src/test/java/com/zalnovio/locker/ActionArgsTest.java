package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.ui.widgets.IAction;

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
		for (String type : new String[] { "CustomActivityAction", "ShowDialogAction", "SetViewAction" }) {
			IAction action = (IAction) ActionBranchesTest.build("{\"type\":\"com.zalnovio.locker.actions." + type + "\"}");
			action.execute(null);
			phone.pump();
		}
		assertSame(lock, phone.top());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
