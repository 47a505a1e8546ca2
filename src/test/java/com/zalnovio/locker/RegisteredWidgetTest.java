package com.zalnovio.locker;

import static org.junit.Assert.assertEquals;

import com.zalnovio.locker.host.PhoneHost;
import com.zalnovio.locker.widgets.IWidgetManager;
import com.zalnovio.locker.widgets.TestWidget;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisteredWidgetTest {

	@Test
	public void widgetThatAPlugInRegisteredIsOfferedForThePlace() {
		PhoneHost phone = UnlockTest.lockedPhone();
		// A plug-in registers its widget with the widget manager that the program hands it.
		ServiceLocator.getService(IWidgetManager.class).registerWidget(TestWidget.class, "Test widget", "Simple Test Widget", 0);
		phone.tap(ClockWidgetTest.PLACE_X, ClockWidgetTest.PLACE_Y);
		phone.choose("Test widget");
		// The widget's own view and the place's caption.
		assertEquals(2, Collections.frequency(phone.texts(), "Test widget"));
	}
}
