/*
 * Stores one row per extracted theme version in the themes table, with UUID, version and file
 * path, through the injected IDBManager. Readers return only rows whose file still exists.
 * setDBManager must be called before any query or write.
 */
package com.zalnovio.locker.themes;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IDBTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ThemeDB implements IDBTable {
	
	public static final String TABLE_NAME = "themes";
	private IDBManager dbManager;

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateSql() {
		// Both dates default to the current time when not supplied; UUID, version and path are
		// required.
		return "create table "+ TABLE_NAME +" ("+ 
			"_id integer primary key autoincrement, " +
			"UUID" + " uniqueidentifier not null," +
			"version" + " decimal not null, " +
			"path" + " text not null," +
			"created_date" + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP," +
			"updated_date" + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP);";
	}

	@Override
	public void setDBManager(IDBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public ThemeDB$ThemeInfo getThemeInfo(UUID themeId) {
		Cursor infoCursor = null;
		try {
			Logger.d("getting theme info for id %s", themeId);
			// Rows come newest version first, so the first existing file wins: with 1.2 (file
			// deleted) and 1.1 stored, 1.1 is returned; null if none exists.
			infoCursor = dbManager.query(this, 
					new String[] {"UUID", "version", "path"}, 
					"UUID=?",
					new String[] {themeId.toString()}, 
					String.format("[%s].[%s] desc", 
							TABLE_NAME, 
							"version"));
			if (infoCursor != null && infoCursor.getCount() > 0) {
				do {
					// entries whose theme file no longer exists are skipped
					ThemeDB$ThemeInfo themeInfo = new ThemeDB$ThemeInfo();
					themeInfo.path = new File(infoCursor.getString(infoCursor.getColumnIndex("path")));
					Logger.d("got theme info entry at location %s", themeInfo.path);
					if (themeInfo.path.exists()) {
						themeInfo.uuid = UUID.fromString(infoCursor.getString(infoCursor.getColumnIndex("UUID")));
						themeInfo.version = infoCursor.getDouble(infoCursor.getColumnIndex("version"));
						Logger.d("theme exists id %s, version %s", themeInfo.uuid, themeInfo.version);
						return themeInfo;
					}
				} while (infoCursor.moveToNext());
			}
		} finally {
			if (infoCursor != null) {
				infoCursor.close();
			}
		}
		return null;
	}
	
	public Collection<ThemeDB$ThemeInfo> getThemeVersions(UUID id, double version) {
		final List<ThemeDB$ThemeInfo> versions = new ArrayList<ThemeDB$ThemeInfo>();
		Cursor c = null;
		try {
			// Returns versions strictly below the given one, ascending, e.g. 1.0 and 1.5 for 2.0
			// when 1.0, 1.5 and 2.0 are stored.
			c = dbManager.query(this, 
					new String[] {"UUID", "version", "path"}, 
					"UUID=? and version < ?",
					new String[] {id.toString(), String.valueOf(version)}, 
					"version");
			if (c != null && c.getCount() > 0) {
				do {
					// entries whose theme file no longer exists are skipped
					ThemeDB$ThemeInfo themeInfo = new ThemeDB$ThemeInfo();
					themeInfo.path = new File(c.getString(c.getColumnIndex("path")));
					if (themeInfo.path.exists()) {
						themeInfo.uuid = UUID.fromString(c.getString(c.getColumnIndex("UUID")));
						themeInfo.version = c.getDouble(c.getColumnIndex("version"));
						versions.add(themeInfo);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return versions;
	}
	
	public void storeThemeInfo(final ThemeDB$ThemeInfo themeInfo) {
		ContentValues values = new ContentValues(5);
		values.put("path", themeInfo.path.getAbsolutePath());
		// updated_date is written as Date milliseconds, while created_date keeps its column
		// default.
		values.put("updated_date", (new Date()).getTime());
		values.put("version", themeInfo.version);
		values.put("UUID", themeInfo.uuid.toString());
		// The where clause matches the same UUID and the version as Double.toString text.
		dbManager.write(this, values, "UUID" + "=? and " + "version" + "=?", new String[] { themeInfo.uuid.toString(), Double.toString(themeInfo.version)});
	}
}
