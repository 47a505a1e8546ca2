package com.zalnovio.locker.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a theme zip from name and content pairs (text, or bytes for an image), as a theme server
 * would serve it.
 */
public class ThemeZip {

	public static File write(File file, Object... entries) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes("UTF-8"));
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
		return file;
	}
}
