package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.services.ExternalQuickLaunchService;
import com.zalnovio.locker.services.QLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartnerConnectTest {

	@Test
	public void connectAnswersWithTheReadyStateAndUnbinds() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		final QLState[] state = new QLState[1];
		QuickLaunchAPI.connect(phone.app, new ICallback<QLState, QLException>() {
			@Override
			public void callback(QLState value) {
				state[0] = value;
			}

			@Override
			public void error(QLException e) {
			}
		});
		phone.pump();
		assertEquals(QLState.STATE_READY_USER_PREFERENCE_UNSET, state[0]);
		assertNull(phone.service(ExternalQuickLaunchService.class));
	}
}
