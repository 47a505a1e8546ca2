package com.zalnovio.locker;

import com.zalnovio.locker.host.PhoneHost;

import standin.StandInServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start as the phone runs it: the launcher icon is tapped, what the program starts
 * is created, then the screen turns off and the user puts the theme's clock widget on the lock
 * screen. It prints the texts on screen and writes target/screen.png. The stand-in server runs on
 * a free port of 127.0.0.1 with the data of stubs/server/data, and the program's service map
 * points at it. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server/data"), 0);
		System.setProperty("locker.serviceMap", server.serviceMapUrl());
		System.out.println("Stand-in server: " + server.base());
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
		System.out.println("The server was asked:");
		for (String request : server.requests)
			System.out.println("  " + request);
		server.stop();
	}
}
