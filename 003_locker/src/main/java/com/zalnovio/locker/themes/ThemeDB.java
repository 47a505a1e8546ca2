/*
 * Stores and looks up installed theme records in a SQLite table, one row per theme UUID and
 * version, together with the theme's folder path. setDBManager must be called before any query or
 * store, because every read and write goes through the injected manager. The table object passes
 * itself to each manager call. The readers build ThemeInfo objects from the UUID, version and path
 * columns. Except for getInstalledThemes(true), they keep only rows whose path still exists on
 * disk.
 */
package com.zalnovio.locker.themes;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.manager.IDBTable;
import com.zalnovio.locker.manager.IDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ThemeDB implements IDBTable {
	
	public static final String TABLE_NAME = "themes";
	private IDBManager mDbManager;
	
	/**
	 * Value holder for one row: path is the theme folder, and version is handled as a double, so
	 * 1.5 and 1.50 are the same version.
	 */
	public static class ThemeInfo {
		public File path;
		public UUID uuid;
		public double version;
	}
	
	// The index (key) column name.
    private static final String KEY_ROWID = "_id";
    private static final String KEY_VERSION = "version";
    private static final String KEY_UUID = "UUID";
    private static final String KEY_PATH = "path";

    private static final String KEY_CREATE_DATE = "created_date";
    private static final String KEY_UPDATE_DATE = "updated_date";


    /**
     * A UUID alone does not make a row unique, since several versions of one theme share a UUID
     * and are told apart by version. Both date columns default to the time of insert.
     */
    private static final String CREATE_SQL = "create table " + TABLE_NAME 
        	+ " (" 
        	+ KEY_ROWID 		+ " integer primary key autoincrement, "
        	
        	+ KEY_UUID 			+ " uniqueidentifier not null,"
        	
        	+ KEY_VERSION 	+ " decimal not null, "
        	+ KEY_PATH + " text not null,"
      
        	+ KEY_CREATE_DATE + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP,"
        	+ KEY_UPDATE_DATE + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP"
        	+ ");";
    
	public String getName() {
		return TABLE_NAME;
	}


	public String getCreateSql() {
		return CREATE_SQL;
	}


	public void setDBManager(IDBManager dbManager) {
		mDbManager = dbManager;
	}
	
	/**
	 * Returns the newest on-disk version of a theme. Rows come sorted by version descending and
	 * the loop stops at the first whose path exists, so with 3.0 (folder deleted) and 2.0 stored
	 * it returns 2.0. A null id or no matching row gives null.
	 */
	public ThemeInfo getThemeInfo(UUID id) {
		ThemeInfo rv = null;
		
		if (id != null) {
			Cursor cr = null;
			try {
				Logger.d("getting theme info for id %s", id);
				cr = mDbManager.query(this, new String[] { KEY_UUID, KEY_VERSION, KEY_PATH }, KEY_UUID + "=?", new String[] { id.toString() }, String.format("[%s].[%s] desc", TABLE_NAME, KEY_VERSION));
				if (cr != null && cr.getCount() > 0) {					
					do {
						ThemeInfo info = new ThemeInfo();
						info.path = new File(cr.getString(cr.getColumnIndex(KEY_PATH)));
						Logger.d("got theme info entry at location %s", info.path);
						if (info.path.exists()) {
							info.uuid = UUID.fromString(cr.getString(cr.getColumnIndex(KEY_UUID)));
							info.version = cr.getDouble(cr.getColumnIndex(KEY_VERSION));
							Logger.d("theme exists id %s, version %s", info.uuid, info.version);
							
							rv = info;
							break;
						}
					} while(cr.moveToNext());
				}
			} finally {
				// The cursor is closed even when UUID.fromString throws IllegalArgumentException
				// on a malformed stored value.
				if (cr != null)
					cr.close();
			}
		}
		return rv;
	}
	
	/**
	 * With all false, only themes whose folder exists are returned. With all true, every row is
	 * returned, newest version first, including several versions of one UUID. An empty table gives
	 * an empty list, not null.
	 */
	public Collection<ThemeInfo> getInstalledThemes(boolean all) {
		Cursor cr = null;
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		try {
			
			cr = mDbManager.query(this, new String[] { KEY_UUID, KEY_VERSION, KEY_PATH }, null, null, String.format("[%s].[%s] desc", TABLE_NAME, KEY_VERSION));
			if (cr != null && cr.getCount() > 0) {					
				do {
					ThemeInfo info = new ThemeInfo();
					info.path = new File(cr.getString(cr.getColumnIndex(KEY_PATH)));
					Logger.d("got theme info entry at location %s", info.path);
					if (info.path.exists() || all) {
						info.uuid = UUID.fromString(cr.getString(cr.getColumnIndex(KEY_UUID)));
						info.version = cr.getDouble(cr.getColumnIndex(KEY_VERSION));
						Logger.d("theme exists id %s, version %s", info.uuid, info.version);
						
						themes.add(info);
					}
				} while(cr.moveToNext());
			}
		} finally {
			if (cr != null)
				cr.close();
		}
		
		return themes;
	}
	
	/**
	 * Exact lookup of one version, with the version bound as the text from Double.toString, so 2.0
	 * is sent as "2.0". id must not be null, because id.toString() is called without a check.
	 */
	public ThemeInfo getThemeInfo(UUID id, double version) {
		ThemeInfo rv = null;
		Cursor cr = null;
		try {
			Logger.d("getting theme info for id %s", id);
			cr = mDbManager.query(this, new String[] { KEY_UUID, KEY_VERSION, KEY_PATH }, KEY_UUID + "=? and " + KEY_VERSION + "=?", new String[] { id.toString(), Double.toString(version) }, String.format("[%s].[%s] desc", TABLE_NAME, KEY_VERSION));
			if (cr != null && cr.getCount() > 0) {					
				do {
					ThemeInfo info = new ThemeInfo();
					info.path = new File(cr.getString(cr.getColumnIndex(KEY_PATH)));
					Logger.d("got theme info entry at location %s", info.path);
					if (info.path.exists()) {
						info.uuid = UUID.fromString(cr.getString(cr.getColumnIndex(KEY_UUID)));
						info.version = cr.getDouble(cr.getColumnIndex(KEY_VERSION));
						Logger.d("theme exists id %s, version %s", info.uuid, info.version);
						
						rv = info;
						break;
					}
				} while(cr.moveToNext());
			}
		} finally {
			if (cr != null)
				cr.close();
		}
		return rv;
	}
	
	/**
	 * Lists older versions of a theme strictly below exclusiveHighestVersion, in ascending version
	 * order, and skips any whose folder is gone. For stored versions 1.0, 2.0 and 3.0 with a bound
	 * of 3.0, it returns 1.0 then 2.0.
	 */
	public Collection<ThemeInfo> getThemeVersions(UUID id, double exclusiveHighestVersion) {
		List<ThemeInfo> rv = new ArrayList<ThemeInfo>();
		
		
		Cursor cr = null;
		try {
			cr = mDbManager.query(this, new String[] {KEY_UUID, KEY_VERSION, KEY_PATH}, KEY_UUID+"=? and " + KEY_VERSION + " < ?", new String[] { id.toString(), String.valueOf(exclusiveHighestVersion) }, KEY_VERSION);
			if (cr != null && cr.getCount() > 0) {
				
				do {
					ThemeInfo info = new ThemeInfo();
					info.path = new File(cr.getString(cr.getColumnIndex(KEY_PATH)));
					if (info.path.exists()) {
						info.uuid = UUID.fromString(cr.getString(cr.getColumnIndex(KEY_UUID)));
						info.version = cr.getDouble(cr.getColumnIndex(KEY_VERSION));
						
						rv.add(info);
					}
						
				} while(cr.moveToNext());
			}
		} finally {
			if (cr != null)
				cr.close();
		}
		
		return rv;
		
	}
	
	/**
	 * Writes the absolute path and the update time as epoch milliseconds, with a selection that
	 * matches rows with the same UUID and version. created_date is not put, so it is left to the
	 * column default or the stored value. info.path and info.uuid must be non-null.
	 */
	public void storeThemeInfo(ThemeInfo info) {
		ContentValues values = new ContentValues(5);
		
		values.put(KEY_PATH, info.path.getAbsolutePath());
		values.put(KEY_UPDATE_DATE, new Date().getTime());
		values.put(KEY_VERSION, info.version);
		values.put(KEY_UUID, info.uuid.toString());
		
		
		mDbManager.write(this, values, KEY_UUID + "=? and " + KEY_VERSION + "=?", new String[] { info.uuid.toString(), Double.toString(info.version) });
	}

}
