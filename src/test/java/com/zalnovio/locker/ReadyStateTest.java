package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.receivers.LifeReceiver;
import com.zalnovio.locker.services.LockerService;
import com.zalnovio.locker.services.QLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadyStateTest {

	static QLState readyState(PhoneHost phone) {
		final QLState[] state = new QLState[1];
		QlStateManager.registerReadyCallback(new ICallback<QLState, QLException>() {
			@Override
			public void callback(QLState value) {
				state[0] = value;
			}

			@Override
			public void error(QLException e) {
			}
		});
		phone.pump();
		return state[0];
	}

	@Test
	public void lockerServiceReportsReadyOnceTheThemeIsSet() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		// The first start stores the enabled flag the user has not chosen yet.
		assertEquals(QLState.STATE_READY_USER_PREFERENCE_UNSET, readyState(phone));
		phone.killService(LockerService.class);
		phone.sendBroadcast(new Intent(LifeReceiver.ACTION));
		assertEquals(QLState.STATE_READY_ENABLED, readyState(phone));
	}
}
