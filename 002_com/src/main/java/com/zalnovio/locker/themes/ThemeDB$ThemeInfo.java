/*
 * Plain mutable row holder for ThemeDB: theme UUID, file, version.
 */
package com.zalnovio.locker.themes;

import java.io.File;
import java.util.UUID;

public class ThemeDB$ThemeInfo {
		public UUID uuid;
		public File path;
		public double version;
	}
