/*
 * Describes one database table by its name and creation SQL, and accepts an IDBManager through a
 * setter.
 */
package com.zalnovio.locker.manager;

public interface IDBTable {

	String getName();
	
	void setDBManager(IDBManager manager);

	String getCreateSql();

}
