/*
 * Defines the SQLite table that records local package files by name and version, and runs its
 * lookups and writes through the database manager it is given. setDBManager must be called before
 * findPackage or storePackage, since both go through that manager. Both date columns default to
 * the current timestamp when a row is created, but storePackage sets the update date itself.
 */
package com.zalnovio.locker.manager.packages;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.manager.IDBTable;
import com.zalnovio.locker.manager.IDBManager;

import java.io.File;
import java.util.Date;

public class PackageDBTable implements IDBTable {

    public static final String TABLE_NAME = "packages";

    private static final String KEY_ROWID = "_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PATH = "path";
    private static final String KEY_UPDATE_DATE = "updated_date";
    private static final String KEY_CREATE_DATE = "created_date";

    private static final String CREATE_SQL = "create table "+TABLE_NAME+" ("
	    + KEY_ROWID + " integer primary key autoincrement, " + KEY_NAME
	    + " text not null," + KEY_VERSION
	    + " decimal not null, " + KEY_PATH
	    + " text null," + KEY_CREATE_DATE + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP,"
	    + KEY_UPDATE_DATE+" TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP);";

    private IDBManager mDBManager;

    @Override
    public String getName() {
	return TABLE_NAME;
    }

    @Override
    public String getCreateSql() {
	return CREATE_SQL;
    }

    @Override
    public void setDBManager(IDBManager dbManager) {
	mDBManager = dbManager;
    }

    /**
     * Returns null for a null name, or when no matching row points to a file that still exists.
     */
    public PackageInfo findPackage(String name, double version, boolean mustBeSpecific) {
	if (name == null) {
	    return null;
	}
	Cursor cr = null;
	try {
	    // When mustBeSpecific is false the version test becomes ">=", and rows are sorted by
	    // version descending, so the newest usable version wins. For example, a request for 1.0
	    // with rows 2.0, 1.5 and 1.0 tries 2.0 first. The version is bound as its String.valueOf
	    // text.
	    cr = mDBManager.query(this, new String[] { KEY_NAME, KEY_PATH,
		    KEY_VERSION }, KEY_NAME + "=? and " + KEY_VERSION
		    + (mustBeSpecific ? "" : ">") + "=?", new String[] { name,
		    String.valueOf(version) }, KEY_VERSION + " desc");
	    if (cr != null && cr.getCount() > 0) {
		do {
		    PackageInfo info = new PackageInfo();
		    info.path = new File(cr.getString(cr.getColumnIndex(KEY_PATH)));
		    // A row whose file is gone is skipped, and the next lower version is tried.
		    if (info.path.exists()) {
			info.name = cr.getString(cr.getColumnIndex(KEY_NAME));
			info.version = cr.getDouble(cr.getColumnIndex(KEY_VERSION));
			return info;
		    }
		} while (cr.moveToNext());
	    }
	} finally {
	    if (cr != null)
		cr.close();
	}
	return null;

    }

    public void storePackage(PackageInfo info) {
	ContentValues values = new ContentValues(4);
	values.put(KEY_PATH, info.path.getAbsolutePath());
	// The update date is stored as milliseconds since the epoch, not as the timestamp text that
	// the column default produces.
	values.put(KEY_UPDATE_DATE, (new Date()).getTime());
	values.put(KEY_VERSION, info.version);
	values.put(KEY_NAME, info.name);
	// The name-and-version match is passed as the selection to the manager's write, so a row is
	// identified by both values together.
	mDBManager.write(this, values,
		KEY_NAME + "=? and " + KEY_VERSION + "=?",
		new String[] { info.name, String.valueOf(info.version) });

    }
    
    /**
     * Plain holder for one row. Its path is a File built from the stored path string.
     */
    static class PackageInfo {
	PackageInfo() {
	}

	PackageInfo(File path, String name, double version) {
	    this.path = path;
	    this.name = name;
	    this.version = version;
	}

	public File path;
	public String name;
	public double version;
    }
}
