/*
 * Keeps a SQLite table of downloaded files, one row per URL with its local path, version, ETag,
 * max age, cache level and timestamps. registerFile stores a FileInfo after a download, and
 * getFileInfo reads one back. The inner FileInfo type then asks the table that made it, through
 * DownloadsTable, for its expiry time. setDBManager must be called before any read or write, since
 * both go through mDBManager.
 */
package com.zalnovio.locker.components.downloaders;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadedFilesTable extends DownloadsTable {

	public static final String TABLE_NAME = "downloaded_files";
	
	private static final String KEY_LOCAL_FILE = "local_file";

	private static final String KEY_VERSION = "version";
	
	/**
	 * Level defaults to 2 and both dates default to the insert time. registerFile overwrites
	 * updated_date with epoch milliseconds, which is the unit getExpireTime adds the max age to.
	 */
	private final static String CREATE_SQL = 
			  "create table " + TABLE_NAME 
			+ " (" 
			+ KEY_ROWID + " integer primary key autoincrement, "
			+ KEY_URL + " text not null,"
			+ KEY_LOCAL_FILE + " text not null, "
			+ KEY_VERSION + " integer not null, "
			+ KEY_ETAG + " text null,"
			+ KEY_MAX_AGE + " integer null,"
			+ KEY_LEVEL + " integer not null DEFAULT 2,"
			+ KEY_CREATE_DATE 
			+ " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP," 
			+ KEY_UPDATE_DATE 
			+ " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP"
			+ ");";
	
	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateSql() {
		return CREATE_SQL;
	}

	public boolean registerFile(FileInfo info) {
		boolean result = false;
		
		// A cache level of 0 means nothing is stored, and false is returned without touching the
		// database.
		if (info.cacheLevel != 0) {
			ContentValues values = new ContentValues();
			values.put(KEY_URL, info.url.toString());
			values.put(KEY_LOCAL_FILE, info.result.getAbsolutePath());
			values.put(KEY_VERSION, info.version);
			values.put(KEY_ETAG, info.etag);
			values.put(KEY_MAX_AGE, info.max_age);
			values.put(KEY_LEVEL, info.cacheLevel);
			values.put(KEY_UPDATE_DATE,System.currentTimeMillis());
			// The row is selected by its url, and the boolean from the manager's write becomes the
			// result.
			String selectionArgs[] = new String[] { info.url.toString() };
			result = mDBManager.write(this, values,"url=?", selectionArgs);
		}
		
		return result;
	}

	public FileInfo getFileInfo(URL url) {
		
		// The url is set up front, so a url with no row still yields a FileInfo with that url and
		// its other fields at their defaults; a null result then makes exists() false.
		FileInfo info = new FileInfo();
		info.url = url;
		
		String[] projection = new String[] { KEY_URL, KEY_ETAG, KEY_LOCAL_FILE, KEY_VERSION, KEY_MAX_AGE };
		String selectionArgs[] = new String[] { url.toString() };
		Cursor cr = mDBManager.query(this, projection,"url=?",selectionArgs, null);
		
		if (cr != null) {
			
			info.etag = cr.getString(cr.getColumnIndex(KEY_ETAG));
			try {
				info.url = new URL(cr.getString(cr.getColumnIndex(KEY_URL)));
			} catch (MalformedURLException e) {
				Logger.log(Logger.LogLevel.ERROR,e.getMessage());
			}
			info.result = new File(cr.getString(cr.getColumnIndex(KEY_LOCAL_FILE)));
			
			info.version = cr.getInt(cr.getColumnIndex(KEY_VERSION));
			
			// A null max_age column leaves info.max_age untouched rather than reading it as 0.
			int max_age_column = cr.getColumnIndex(KEY_MAX_AGE);
			if (!cr.isNull(max_age_column)) {
				info.max_age = cr.getInt(max_age_column);
			}
			
			cr.close();
		}
		
		return info;
	}
	
	/**
	 * As an inner class, each FileInfo is bound to the table that created it and runs that table's
	 * expiry query.
	 */
	public class FileInfo extends DownloadInfo {
		public File result;
		public int version;
		@Override
		public boolean exists() { return result != null && result.exists(); }

		@Override
		public Integer expiresIn() { 
			// A network fetch with a max age uses that max age as is; otherwise the remaining
			// seconds until the stored expiry are returned, negative once expired.
			Integer max_age;
			if (networkFetch && this.max_age != null) {
				max_age = this.max_age;
			} else {
				// For example, an expiry 90,500 ms ahead gives 90 seconds. The clamp keeps a
				// far-off or long-past expiry inside int range.
				long exp = getExpireTime(FileInfo.this);
				long remaining = (exp - System.currentTimeMillis()) / 1000;
				max_age = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, remaining));
			}
			
			return max_age;
		}
		/**
		 * Valid only when the local file is on disk and the stored expiry is still in the future.
		 */
		@Override
		public boolean isValid() { return !exists() ? false : isValidTime(FileInfo.this); }
		
	}
		
}
