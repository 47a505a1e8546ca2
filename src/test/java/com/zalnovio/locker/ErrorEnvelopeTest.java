package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.host.Served;
import com.zalnovio.locker.themes.IThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorEnvelopeTest {

	@Test
	public void anUnsuccessfulAnswerLeavesInfoInErrorAndTheBundledThemeShowing() throws Exception {
		Served.start("{\"theme\":");
		PhoneHost phone = new PhoneHost();
		phone.launch();
		IInfoManager info = ServiceLocator.getService(IInfoManager.class);
		Served.until(phone, () -> info.getReadyState() != ILazyLoader.ReadyState.Loading);
		assertEquals(ILazyLoader.ReadyState.Error, info.getReadyState());
		try {
			info.getSettings();
			fail();
		} catch (InvalidStateException e) {
			assertTrue(e.getCause().getMessage().startsWith("settings: "));
		}
		assertEquals("Basic", ServiceLocator.getService(IThemeManager.class).getCurrentTheme().getName());
		phone.screenOff();
		assertTrue(phone.texts().contains("Basic lock"));
	}
}
