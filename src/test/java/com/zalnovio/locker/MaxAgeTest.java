package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MaxAgeTest {

	@Test
	public void infoIsFetchedAgainOnlyOnceItsMaxAgeHasPassed() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0},\"search\":{\"searchUrl\":\"/first\"}}");
		server.maxAge = 120;
		PhoneHost phone = new PhoneHost();
		phone.launch();
		IInfoManager info = ServiceLocator.getService(IInfoManager.class);
		Served.until(phone, () -> info.getReadyState() == ILazyLoader.ReadyState.Ready);
		Served.write(new File(server.data, "settings.json"), "{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0},\"search\":{\"searchUrl\":\"/second\"}}");
		phone.advance(Duration.ofSeconds(60));
		assertEquals(1, infoRequests(server));
		phone.advance(Duration.ofSeconds(61));
		Served.until(phone, () -> searchUrl(info).endsWith("/second"));
		assertEquals(2, infoRequests(server));
		assertEquals(server.base() + "/second", searchUrl(info));
		phone.advance(Duration.ofSeconds(121));
		assertEquals(3, infoRequests(server));
	}

	static long infoRequests(StandInServer server) {
		return server.requests.stream().filter(request -> request.startsWith("GET /info")).count();
	}

	static String searchUrl(IInfoManager info) {
		try {
			return info.getSettings().getSearchInfo().getSearchUrl();
		} catch (InvalidStateException e) {
			throw new AssertionError(e);
		}
	}
}
