package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.manager.c2dm.IC2dmMessageDispatcher;
import com.zalnovio.locker.manager.c2dm.IC2dmObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static final List<String> received = new ArrayList<String>();

	static final IC2dmObserver observer = new IC2dmObserver() {
		@Override
		public void onGetMessage(String actionId, JSONObject json) {
			received.add(actionId + " " + json);
		}
	};

	@Test
	public void aPushMessageReachesTheGcmServiceAndTheC2dmObserver() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		// The locker registered with Google's push service when it started.
		assertEquals("com.google.android.c2dm.intent.REGISTER", phone.external.get(0).getAction());
		ServiceLocator.getService(IC2dmMessageDispatcher.class).addObserver("themes", observer);
		phone.push(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("subsystemId", "themes").putExtra("payload", "{\"update\":1}"));
		assertEquals("[themes {\"update\":1}]", received.toString());
		boolean gcm = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG))
			gcm |= item.msg.startsWith("GCM message: ") && item.msg.contains("subsystemId=themes");
		assertTrue(gcm);
	}
}
