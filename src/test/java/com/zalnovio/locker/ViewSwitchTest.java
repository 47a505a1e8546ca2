package com.zalnovio.locker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewSwitchTest {

	@Test
	public void setViewActionShowsItsLayoutInTheNamedContainer() {
		PhoneHost phone = new PhoneHost();
		phone.launch();
		phone.launch();
		String tip = "Drag the yellow handle onto the green circle.";
		assertFalse(phone.texts().contains(tip));
		phone.tap(phone.find("Show a tip"));
		assertTrue(phone.texts().contains(tip));
	}
}
