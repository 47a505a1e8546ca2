package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.manager.IPreferencesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceBranchesTest {

	@Test
	public void keyWithNoValueReadsAsItsDefaultAndSavingNullRemovesTheValue() throws Exception {
		new PhoneHost().launch();
		IPreferencesManager prefs = ServiceLocator.getService(IPreferencesManager.class);
		assertEquals(Boolean.FALSE, prefs.get(new JSONObject("{\"key\":\"Unset\",\"level\":\"SHARED\",\"type\":\"Boolean\"}")));
		assertEquals(Boolean.TRUE, prefs.get(new JSONObject("{\"key\":\"Unset\",\"level\":\"SHARED\",\"type\":\"Boolean\",\"default\":true}")));
		assertNull(prefs.get(new JSONObject("{\"key\":\"Unset\"}")));
		JSONObject vibrate = new JSONObject("{\"key\":\"IsVibrate\",\"level\":\"SHARED\",\"type\":\"Boolean\"}");
		prefs.save(vibrate, true);
		prefs.save(vibrate, null);
		assertFalse(prefs.contains(IPreferencesManager.Level.SHARED, "IsVibrate"));
	}
}
