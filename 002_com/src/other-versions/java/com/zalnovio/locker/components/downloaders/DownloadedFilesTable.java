/*
 * Tracks downloaded files by URL: registerFile records the absolute local path, version, etag and
 * max_age with the current time, and getFileInfo rebuilds a FileInfo that CachableDownloader uses
 * to pick the local path and decide whether to fetch.
 */
package com.zalnovio.locker.components.downloaders;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadedFilesTable extends DownloadsTable {
	public static final String TABLE_NAME = "downloaded_files";

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateSql() {

		return "create table " + TABLE_NAME + " (" +
				KEY_ROWID + " integer primary key autoincrement, " +
				KEY_URL + " text not null," +
				"local_file text not null, " +
				"version integer not null, " +
				KEY_ETAG + " text null," +
				KEY_MAX_AGE + " integer null," +
				KEY_CREATE_DATE +" TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP," +
				KEY_UPDATE_DATE +" TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP" +
				");";
	}

	public boolean registerFile(DownloadedFilesTable$FileInfo info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_URL, info.url.toString());
		// The absolute path is stored so the File rebuilt later does not depend on the working
		// directory.
		initialValues.put("local_file", info.result.getAbsolutePath());
		initialValues.put("version", info.version);
		initialValues.put(KEY_ETAG, info.etag);
		initialValues.put(KEY_MAX_AGE, info.max_age);
		initialValues.put(KEY_UPDATE_DATE, System.currentTimeMillis());
		// The row is matched by its URL, the same key getFileInfo and getExpireTime query with.
		return mDBManager.write(this, initialValues, "url=?", new String[]{info.url.toString()});
	}

	public DownloadedFilesTable$FileInfo getFileInfo(URL url) {
		DownloadedFilesTable$FileInfo info = new DownloadedFilesTable$FileInfo(this);
		info.url = url;
		Cursor c = mDBManager.query(this,
				new String[]{KEY_URL, KEY_ETAG, "local_file", "version", KEY_MAX_AGE},
				KEY_URL+"=?",new String[]{url.toString()}, null);
		if (c != null) {
			info.etag = c.getString(c.getColumnIndex(KEY_ETAG));
			try {
				info.url = new URL(c.getString(c.getColumnIndex(KEY_URL)));
			} catch (MalformedURLException e) {
				Logger.log(Logger$LogLevel.ERROR, e.getMessage());
			}
			// Only the path is restored; FileInfo.exists() still checks the disk, so a deleted
			// file reads as missing.
			info.result = new File(c.getString(c.getColumnIndex("local_file")));
			info.version = c.getInt(c.getColumnIndex("version"));
			int index = c.getColumnIndex(KEY_MAX_AGE);
			// Without a stored max_age the field stays null, so expiresIn() relies on the table
			// expiry.
			if (!c.isNull(index)) {
				info.max_age = c.getInt(index);
			}
			c.close();
		}
		return info;
	}

}
