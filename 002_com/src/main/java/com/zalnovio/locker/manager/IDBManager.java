/*
 * Database access contract keyed by IDBTable objects: tables are added and looked up by name, then
 * written to, deleted from, or queried with where clauses, arguments and ordering.
 */
package com.zalnovio.locker.manager;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDBManager {
	
	boolean write(IDBTable table, ContentValues cv, String whereClause, String[] whereArgs);

	int delete(IDBTable table, String whereClause, String[] whereArgs);

	void addTable(IDBTable table);

	IDBTable getTable(String tableName);

	Cursor query(
			IDBTable table,
			String[] columnNames,
			String whereClause,
			String[] whereArgs,
			String orderBy);

}
