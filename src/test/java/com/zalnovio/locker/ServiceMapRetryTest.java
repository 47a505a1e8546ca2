package com.zalnovio.locker;

import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;
import com.zalnovio.locker.manager.IServiceMap;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceMapRetryTest {

	@Test
	public void aFailedServiceMapIsAskedAgainAboutFiveMinutesLater() throws Exception {
		StandInServer down = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0}}");
		down.stop();
		PhoneHost phone = new PhoneHost();
		phone.launch();
		IServiceMap map = ServiceLocator.getService(IServiceMap.class);
		Served.until(phone, () -> map.getReadyState() != ILazyLoader.ReadyState.Loading);
		// The server comes back on the same port.
		StandInServer server = new StandInServer(down.data, new URL(down.base()).getPort());
		try {
			phone.advance(Duration.ofMinutes(6));
			Served.until(phone, () -> map.getReadyState() == ILazyLoader.ReadyState.Ready);
			assertTrue(server.requests.contains("GET /servicemap"));
		} finally {
			server.stop();
		}
	}
}
