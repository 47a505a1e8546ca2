/*
 * Defines the SQLite "packages" table and reads and writes it through the injected IDBManager, so
 * setDBManager must be called before findPackage or storePackage. findPackage returns the first
 * row, highest version first, whose file still exists on disk. storePackage writes a row selected
 * by name and version.
 */
package com.zalnovio.locker.manager.packages;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IDBTable;

import java.io.File;
import java.util.Date;

public class PackageDBTable implements IDBTable {
	
	public final static String TABLE_NAME = "packages";
	
	private IDBManager dbManager;
	
	public String getName() {
		return TABLE_NAME;
	}

	public String getCreateSql() {
		return "create table " + TABLE_NAME + " (_id integer primary key autoincrement, "
		+ "name text not null,"
		+ "version decimal not null, "
		+ "path text null,"
		+ "created_date TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP,"
		+ "updated_date TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP"
		+ ");";
	}

	public void setDBManager(IDBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public PackageRecord findPackage(String name, double version, boolean specific) {
		Cursor c = null;
		PackageRecord record;
		if (name == null) {
			return null;
		}
		try {
			// When specific is false the clause becomes "version>=?", and "version desc" tries
			// newer rows first. For example, asking for 1.5 with rows 1.0, 1.5 and 2.0 tries 2.0,
			// then 1.5. The version is bound as String.valueOf(double), for example "1.5".
			c = dbManager.query(this, new String[]{"name","path","version"}, "name=? and version" + (specific?"":">")  + "=?", new String[]{name,String.valueOf(version)}, "version desc");
			if (c != null && c.getCount() > 0) {
				do {
					record = new PackageRecord();
					record.file = new File(c.getString(c.getColumnIndex("path"))); 
					// A row whose file is gone is skipped, so the next lower matching version can
					// still be returned; if every file is missing the method returns null.
					if(record.file.exists()) {
						record.name = c.getString(c.getColumnIndex("name"));
						record.version = c.getDouble(c.getColumnIndex("version"));
						return record;
					}
				}
				while(c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;	
	}

	public void storePackage(PackageRecord record) {
		ContentValues values = new ContentValues(4);
		values.put("path", record.file.getAbsolutePath());
		values.put("updated_date", new Date().getTime());
		values.put("version", record.version);
		values.put("name", record.name);
		// The where clause uses the same name and version-string form as findPackage, so a stored
		// record can be found again with specific set to true.
		dbManager.write(this, values, "name=? and version=?", new String[]{record.name,String.valueOf(record.version)});
	}	
}
