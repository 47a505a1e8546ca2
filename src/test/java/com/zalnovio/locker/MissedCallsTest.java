package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;

import com.zalnovio.locker.host.PhoneData;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnMissedCallsChangesListener;
import com.zalnovio.locker.phone.calls.ICallLogProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissedCallsTest {

	@Test
	public void newMissedCallFiresTheCountAndTheCallLogReportsIt() {
		PhoneHost phone = UnlockTest.lockedPhone();
		final List<Integer> counts = new ArrayList<Integer>();
		IOnMissedCallsChangesListener listener = new IOnMissedCallsChangesListener() {
			@Override
			public void OnMissedCallsChanges(int count) {
				counts.add(count);
			}
		};
		ServiceLocator.getService(IEventManager.class).addEvent(IOnMissedCallsChangesListener.class, listener, -1);
		ICallLogProvider callLog = ServiceLocator.getService(ICallLogProvider.class);
		PhoneData.addCall(phone.app, "5550009", CallLog.Calls.MISSED_TYPE, 5000, "Frank");
		phone.pump();
		assertEquals(Integer.valueOf(1), counts.get(counts.size() - 1));
		assertTrue(callLog.hasNewMissedCalls(4000));
		ICallLogProvider.CallInfo missed = callLog.getCalls(CallLog.Calls.MISSED_TYPE, 0, 10).iterator().next();
		assertEquals("5550009", missed.contact.Number);
		assertTrue(missed.isMissedCall());
	}
}
