/*
 * Defines and uses the "widgets" database table of registered widget types. Rows hold a name, a
 * type (class name), a package, an optional description, an optional icon resource id and
 * timestamps. Rows are read back as DbWidgetInfo objects. A row is written, or deleted, by
 * matching its type and package. setDBManager must be called before any query, write or delete.
 */
package com.zalnovio.locker.ui.widgets;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IDBTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * DB for widget legacy
 */
public class WidgetDB implements IDBTable
{
	private static final String WIDGETS_NAME = "name";
	private static final String WIDGETS_PACKAGE = "package";
	private static final String WIDGETS_DESCRIPTION = "description";
	private static final String WIDGETS_TYPE = "type";
	private static final String WIDGETS_DATE_CREATED = "created_date";
	private static final String WIDGETS_DATE_UPDATED = "updated_date";
	private static final String WIDGETS_ICON = "icon";
	public static final String TABLE_NAME = "widgets";
	private IDBManager dbManager;

	public String getName() {
		return TABLE_NAME;
	}

	/**
	 * Name, type and package are required; description and icon may be null, and both timestamps
	 * default to the current time when inserted.
	 */
	public String getCreateSql() {
		return "create table " + TABLE_NAME + " ("
			+ "_id integer primary key autoincrement, "
			+ WIDGETS_NAME + " text not null," 
			+ WIDGETS_TYPE + " text not null," 
			+ WIDGETS_PACKAGE + " text not null," 
			+ WIDGETS_DESCRIPTION + " text null, " 
			+ WIDGETS_ICON + " int null, "						
			+ WIDGETS_DATE_CREATED + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP,"
			+ WIDGETS_DATE_UPDATED + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP);";
	}

	public void setDBManager(IDBManager dbManager) {
		this.dbManager = dbManager;
	}

	/**
	 * Returns an untyped list that is empty when the query gives no cursor or no rows; the cursor
	 * is always closed in the finally block.
	 */
	public Collection getRegisteredWidgets() {
		String[] projection = new String[] { WIDGETS_NAME,				
				WIDGETS_DESCRIPTION, WIDGETS_ICON, WIDGETS_TYPE,
				WIDGETS_PACKAGE
		};
		List result = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = dbManager.query(this, projection, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				
				// The do-while reads a row before moving, so it expects the cursor from
				// dbManager.query to already be on its first row.
				do {
					String name = cursor
							.getString(cursor.getColumnIndex(WIDGETS_NAME));
					String description = cursor
							.getString(cursor
									.getColumnIndex(WIDGETS_DESCRIPTION));
					String type = cursor.getString(cursor
							.getColumnIndex(WIDGETS_TYPE));
					String pack = cursor.getString(cursor
							.getColumnIndex(WIDGETS_PACKAGE));
					// A NULL icon column becomes 0.
					int icon = cursor.isNull(cursor.getColumnIndex(WIDGETS_ICON)) ? 0 : cursor.getInt(cursor.getColumnIndex(WIDGETS_ICON));
					result.add(new DbWidgetInfo(this, name, description, type, pack, icon));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	public void registerType(String title, String description,
			String typeName, String classPackage, int iconResourceId) {
		// Capacity 6 matches the six values put below.
		ContentValues values = new ContentValues(6);
		values.put(WIDGETS_NAME, title);
		values.put(WIDGETS_DESCRIPTION, description);
		values.put(WIDGETS_TYPE, typeName);
		values.put(WIDGETS_PACKAGE, classPackage);
		values.put(WIDGETS_ICON, iconResourceId);
		// Stored as milliseconds since the epoch.
		values.put(WIDGETS_DATE_UPDATED, new Date().getTime());
		// The row is keyed by type and package, so registering the same class again targets the
		// same selection; how write treats a matching or missing row depends on IDBManager.
		dbManager.write(this, values, WIDGETS_TYPE + "=? and "+WIDGETS_PACKAGE+"=?", new String[] {typeName, classPackage});
	}

	public boolean unregisterType(String className, String packageRoot) {
		// True when at least one row matched the type and package and was deleted.
		return (dbManager.delete(this, WIDGETS_TYPE + "=? and package=?", new String[] { className, packageRoot }) > 0);
	}

}
