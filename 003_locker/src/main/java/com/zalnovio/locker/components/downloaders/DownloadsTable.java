/*
 * Base for download-cache tables: it holds the shared column names and the database manager, and
 * works out from a row's updated date and max age whether a cached entry has expired. Subclasses
 * supply the table name and the create SQL.
 */
package com.zalnovio.locker.components.downloaders;

import android.database.Cursor;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.manager.IDBTable;
import com.zalnovio.locker.manager.IDBManager;

import java.util.Date;

public abstract class DownloadsTable implements IDBTable {
	
	protected static final String KEY_ETAG = "etag";
	protected static final String KEY_UPDATE_DATE = "updated_date";
	protected static final String KEY_URL = "url";
	protected static final String KEY_LEVEL = "level";
	protected static final String KEY_CREATE_DATE = "created_date";
	protected static final String KEY_MAX_AGE = "max_age";
	protected static final String KEY_ROWID = "_id";
	
	protected IDBManager mDBManager;

	@Override
	public void setDBManager(IDBManager dbManager) {
		mDBManager = dbManager;
	}

	/**
	 * A missing row or a null updated date makes getExpireTime return -1, which is never after the
	 * current time, so such entries count as expired.
	 */
	protected boolean isValidTime(DownloadInfo info) {
		long ts = getExpireTime(info);
		long cTime = System.currentTimeMillis();
		return ts > cTime;
	}

	protected long getExpireTime(DownloadInfo info) {
		String[] projection = new String[] { KEY_MAX_AGE, KEY_UPDATE_DATE };
		String selectionArgs[] = new String[] { info.url.toString() };
		Cursor cr = mDBManager.query(this, projection,"url=?",selectionArgs, null);

		long l;
		if (cr == null) {
			l = -1;
		} else {
			int cl_idx = cr.getColumnIndex(KEY_UPDATE_DATE);
			if (cr.isNull(cl_idx)) {
				l = -1;
			} else {
				long ts = cr.getLong(cl_idx);
				Logger.d("Update date for '%s' is %tc", info.url,new Date(ts));
				long max_age = cr.getLong(cr.getColumnIndex(KEY_MAX_AGE));
				Logger.d( "Max age for '%s' is %d", info.url,max_age);
				// Update dates are epoch milliseconds and max age is in seconds, so an update at
				// 1,000,000 ms with a max age of 60 expires at 1,060,000 ms.
				l = ts + (max_age * 1000);
				cr.close();
			}
		}
		return l;
	}

}
