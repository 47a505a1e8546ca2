/*
 * Stores downloaded content as text keyed by URL and rebuilds cache records from it;
 * registerContent writes a row with the current time as update date, and getContentInfo reads it
 * back.
 */
package com.zalnovio.locker.components.downloaders;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTable extends DownloadsTable {
	public static final String TABLE_NAME = "downloaded_content";

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateSql() {
		return "create table " + TABLE_NAME + " (" +
				KEY_ROWID + " integer primary key autoincrement, " +
				KEY_URL + " text not null," +
				"result text not null, " +
				KEY_ETAG + " text null," +
				KEY_MAX_AGE + " integer null," +
				KEY_CREATE_DATE +" TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP," +
				KEY_UPDATE_DATE +" TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP" +
				");";
	}

	public boolean registerContent(DataTable$ContentInfo info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_URL, info.url.toString());
		// The result is saved via toString(), and getContentInfo parses it back as a JSONObject,
		// so only object-shaped text round-trips.
		initialValues.put("result", info.result.toString());
		initialValues.put(KEY_ETAG, info.etag);
		initialValues.put(KEY_MAX_AGE, info.max_age);
		initialValues.put(KEY_UPDATE_DATE, System.currentTimeMillis());
		return mDBManager.write(this, initialValues, "url=?", new String[]{info.url.toString()});
	}

	public DataTable$ContentInfo getContentInfo(URL url) {
		DataTable$ContentInfo info = new DataTable$ContentInfo(this);
		info.url = url;
		// When the query gives null, the record holds only the URL, so exists() is false and the
		// downloader fetches.
		Cursor c = mDBManager.query(this,
				new String[]{KEY_URL, KEY_ETAG, "result", KEY_MAX_AGE},
				KEY_URL+"=?", 
				new String[]{url.toString()}, null);
		if (c != null) {
			info.etag = c.getString(c.getColumnIndex(KEY_ETAG));
			try {
				info.url = new URL(c.getString(c.getColumnIndex(KEY_URL)));
			} catch (MalformedURLException e) {
				Logger.log(Logger$LogLevel.ERROR, e.getMessage());
			}
			
			try {
				// A parse failure is logged and leaves result null, which also counts as not
				// cached.
				info.result = new JSONObject(c.getString(c.getColumnIndex("result")));
			} catch (JSONException e) {
				Logger.log(Logger$LogLevel.ERROR, e.getMessage());
			}
			int index = c.getColumnIndex(KEY_MAX_AGE);
			// A null max_age stays null, so expiresIn() uses the table's stored expiry instead of
			// a network value.
			if (!c.isNull(index)) {
				info.max_age = c.getInt(index);
			}
			c.close();
		}
		return info;
	}

}
