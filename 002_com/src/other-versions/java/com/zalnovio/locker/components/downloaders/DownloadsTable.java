/*
 * Shared base for the download tables: holds the column names and the database manager, and
 * derives a record's expiry from the stored update date plus max_age.
 */
package com.zalnovio.locker.components.downloaders;

import android.database.Cursor;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IDBTable;

import java.util.Date;

public abstract class DownloadsTable implements IDBTable {
	protected static final String KEY_ROWID = "_id";
	protected static final String KEY_CREATE_DATE = "created_date";
	protected static final String KEY_UPDATE_DATE = "updated_date";
	protected static final String KEY_URL = "url";
	protected static final String KEY_ETAG = "etag";
	protected static final String KEY_MAX_AGE = "max_age";
	protected IDBManager mDBManager;

	@Override
	public void setDBManager(IDBManager dbManager) {
		mDBManager = dbManager;
	}

	protected boolean isValidTime(DownloadInfo info) {
		long expireDate = getExpireTime(info);
		// The expiry must be strictly later than now, and the -1 returned for a missing row is
		// never valid.
		return expireDate > System.currentTimeMillis();
	}

	protected long getExpireTime(DownloadInfo info) {
		// -1 stays the result when the cursor is null or has no update date.
		long expireTime = -1;
		Cursor c = mDBManager.query(this,
				new String[]{KEY_MAX_AGE, KEY_UPDATE_DATE},
				KEY_URL+"=?",new String[]{info.url.toString()}, null);
		if (c != null) {
			int updateDateIndex = c.getColumnIndex(KEY_UPDATE_DATE);
			if(!c.isNull(updateDateIndex)) {
				long updateDate = c.getLong(updateDateIndex);
				Logger.d("Update date for '%s' is %tc", info.url, new Date(updateDate));
				long max_age = c.getLong(c.getColumnIndex(KEY_MAX_AGE));
				Logger.d("Max age for '%s' is %d", info.url, max_age);
				// max_age is in seconds and the update date in milliseconds, e.g. 10,000 ms plus
				// 60 s gives 70,000.
				expireTime = updateDate + (max_age * 1000);
				c.close();
			}
		}
		return expireTime;
	}
}
