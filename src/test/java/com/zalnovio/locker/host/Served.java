package com.zalnovio.locker.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free port of 127.0.0.1 with its own data in a temp folder, and
 * points the program's service map at it; the test writes settings.json and themes/ there.
 */
public class Served {

	public static final String BASIC = "0f8fad5b-d9cb-469f-a165-70867728950e";

	public static StandInServer start(String settings) throws IOException {
		File data = Files.createTempDirectory("standin").toFile();
		new File(data, "themes").mkdirs();
		write(new File(data, "settings.json"), settings);
		StandInServer server = new StandInServer(data, 0);
		System.setProperty("locker.serviceMap", server.serviceMapUrl());
		return server;
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Runs the phone, as its downloads finish on other threads, until the condition holds (200
	 * rounds at most; the program's clock stands still meanwhile).
	 */
	public static void until(PhoneHost phone, BooleanSupplier condition) {
		phone.pump();
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			phone.pump();
	}
}
