package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;
import com.zalnovio.locker.manager.IServiceMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceMapInfoTest {

	@Test
	public void theStartFetchesTheServiceMapThenInfoAndAppliesItsSettings() throws Exception {
		StandInServer server = Served.start("{\"theme\":{\"id\":\"" + Served.BASIC + "\",\"version\":1.0},"
				+ "\"search\":{\"searchUrl\":\"/search?q={term,}\"}}");
		PhoneHost phone = new PhoneHost();
		phone.launch();
		IInfoManager info = ServiceLocator.getService(IInfoManager.class);
		Served.until(phone, () -> info.getReadyState() != ILazyLoader.ReadyState.Loading);
		assertEquals("GET /servicemap", server.requests.get(0));
		assertTrue(server.requests.contains("GET /info?theme=" + Served.BASIC));
		assertEquals(server.base() + "/search?q={term,}", info.getSettings().getSearchInfo().getSearchUrl());
		assertEquals(server.base() + "/usage", ServiceLocator.getService(IServiceMap.class).getServiceUrl("USAGE", null).url.toString());
	}
}
