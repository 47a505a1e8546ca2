package com.zalnovio.locker;

import android.util.Log;

/**
 * The program's log: every message at or above MinLevel goes to the Android log under one tag.
 */
public class Logger {

	public enum LogLevel {
		VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR), WTF(Log.ASSERT);

		final int priority;

		LogLevel(int priority) {
			this.priority = priority;
		}
	}

	public static final String TAG = "Locker";

	public static LogLevel MinLevel = LogLevel.VERBOSE;

	public static void log(LogLevel level, String message) {
		if (level.ordinal() >= MinLevel.ordinal())
			Log.println(level.priority, TAG, String.valueOf(message));
	}

	public static void log(LogLevel level, Throwable t) {
		String trace = Log.getStackTraceString(t);
		log(level, trace.length() > 0 ? trace : String.valueOf(t));
	}

	public static void d(String message) {
		log(LogLevel.DEBUG, message);
	}

	public static void d(String format, Object... args) {
		log(LogLevel.DEBUG, String.format(format, args));
	}

	public static void i(String message) {
		log(LogLevel.INFO, message);
	}

	public static void w(String message) {
		log(LogLevel.WARNING, message);
	}

	public static void w(Throwable t) {
		log(LogLevel.WARNING, t);
	}

	public static void e(String message) {
		log(LogLevel.ERROR, message);
	}

	public static void e(Throwable t) {
		log(LogLevel.ERROR, t);
	}
}
