package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.info.IAppSettings;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	static final List<IAppSettings> changes = new ArrayList<IAppSettings>();

	@Test
	public void withTheServerStoppedTheCachedInfoIsUsedAndTheProgramKeepsRunning() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0},\"search\":{\"searchUrl\":\"/search\"}}");
		server.maxAge = 60;
		PhoneHost phone = new PhoneHost();
		phone.launch();
		IInfoManager info = ServiceLocator.getService(IInfoManager.class);
		Served.until(phone, () -> info.getReadyState() == ILazyLoader.ReadyState.Ready);
		ServiceLocator.getService(IEventManager.class).addEvent(IOnInfoChangedListener.class, new IOnInfoChangedListener() {
			public void onChange(IAppSettings settings) {
				changes.add(settings);
			}
		}, -1);
		server.stop();
		phone.advance(Duration.ofSeconds(61));
		Served.until(phone, () -> !changes.isEmpty());
		assertEquals(server.base() + "/search", changes.get(0).getSearchInfo().getSearchUrl());
		phone.screenOff();
		phone.screenOn();
		assertTrue(phone.top() instanceof LockerActivity);
		phone.tap(phone.find("Tap to unlock"));
		assertFalse(phone.top() instanceof LockerActivity);
	}
}
