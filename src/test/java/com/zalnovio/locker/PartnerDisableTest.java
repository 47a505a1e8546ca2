package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartnerDisableTest {

	@Test
	public void partnerDisablesTheLockerAndReadsItBack() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		QuickLaunchAPI.setEnabled(phone.app, false);
		phone.pump();
		final Boolean[] enabled = new Boolean[1];
		QuickLaunchAPI.checkEnabled(phone.app, new ICallback<Boolean, Exception>() {
			@Override
			public void callback(Boolean value) {
				enabled[0] = value;
			}

			@Override
			public void error(Exception e) {
			}
		});
		phone.pump();
		assertEquals(Boolean.FALSE, enabled[0]);
		assertEquals(QLState.STATE_READY_DISABLED, ReadyStateTest.readyState(phone));
	}
}
