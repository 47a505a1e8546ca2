package com.zalnovio.locker;

import com.zalnovio.locker.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start as the phone runs it: the launcher icon is tapped, what the program starts
 * is created, then the screen turns off and the user puts the theme's clock widget on the lock
 * screen. It prints the texts on screen and writes target/screen.png. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		PhoneHost phone = new PhoneHost();
		try {
			phone.launch();
			phone.screenOff();
			// The user taps the lock screen's empty widget place and chooses the theme's clock.
			phone.tap(32, 404);
			phone.choose("Clock");
		} catch (RuntimeException crash) {
			// Android would show that the program stopped; the run shows how far it came.
			System.out.println("The program stopped: " + crash);
		}
		System.out.println("On screen: " + (phone.top() == null ? "nothing" : phone.top().getClass().getSimpleName()));
		for (String text : phone.texts())
			System.out.println("  " + text);
		if (phone.top() != null)
			System.out.println("Screenshot: " + phone.screenshot("screen.png"));
	}
}
