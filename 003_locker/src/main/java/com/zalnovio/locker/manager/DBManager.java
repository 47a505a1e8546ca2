/*
 * Owns the app's SQLite database: a fixed list of table descriptors supplies the schema, and
 * generic write, delete and query calls run against a table through its name. Each table gets a
 * back reference to this manager when it is added. The helper opens the database lazily, so the
 * schema is created or rebuilt from the table list on the first read or write, not in the
 * constructor.
 */
package com.zalnovio.locker.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IDBTable;
import com.zalnovio.locker.components.downloaders.DataTable;
import com.zalnovio.locker.components.downloaders.DownloadedFilesTable;
import com.zalnovio.locker.manager.packages.PackageDBTable;
import com.zalnovio.locker.themes.ThemeDB;
import com.zalnovio.locker.ui.widgets.WidgetDB;

import java.util.ArrayList;

public class DBManager implements IDBManager {

	private static final String DATABASE_NAME = "lock_screen";
	/**
	 * Raising this number makes onUpgrade drop and recreate every listed table on the next open,
	 * discarding all stored rows.
	 */
	private static final int DATABASE_VERSION = 7;
	private DatabaseHelper mDBHelper;

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when the database file is first created. A table added after that gets no
			// CREATE statement until the version changes.
			for (IDBTable table : mDBTables)
			{
                db.execSQL(table.getCreateSql());
            }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion)
		{
			Logger.log(Logger.LogLevel.WARNING, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			for (IDBTable table : mDBTables)
			{
                db.execSQL("DROP TABLE IF EXISTS " + table.getName());
			}
			onCreate(db);
		}
	}

	ArrayList<IDBTable> mDBTables;

	public DBManager()
	{
		IContextProvider ctxProvider = ServiceLocator.getService(IContextProvider.class);
		Context context = ctxProvider.getContext();
		try
		{
			// Uses the application context when it can be obtained; if the call throws, the
			// provider's own context is passed to the helper instead.
			context = context.getApplicationContext();
		}
		catch (Exception ex)
		{
			Logger.log(Logger.LogLevel.ERROR, ex);
		}

		// Creating the helper before filling the table list works because onCreate and onUpgrade
		// run only later, when the database is first opened.
		mDBHelper = new DatabaseHelper(context);
		mDBTables = new ArrayList<IDBTable>();

		addTable(new DownloadedFilesTable());
		addTable(new DataTable());
        addTable(new ThemeDB());
        addTable(new PackageDBTable());
        addTable(new WidgetDB());
	}

	@Override
	public void addTable(IDBTable table)
	{
		table.setDBManager(this);
		mDBTables.add(table);
	}

	@Override
	public IDBTable getTable(String name)
	{
		// Searches by exact name and returns the first match, or null when no table has that name.
		IDBTable res = null;
		for (IDBTable table : mDBTables)
		{
			if (table.getName().equals(name))
			{
				res = table;
				break;
			}
		}

		return res;
	}

	@Override
	public boolean write(IDBTable table, ContentValues values, String where, String[] whereArgs)
	{
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		boolean success = false;
		db.beginTransaction();
		try
		{
			Logger.d("attempting update of db table %s", table);
			// Acts as an upsert: it tries an update first and inserts only when no row matched.
			// success is true only when the insert path adds a row, so a successful update
			// returns false, and so does an insert that fails.
			if (db.update(table.getName(), values, where, whereArgs) == 0)
			{
				Logger.d("running insert into table %s", table);
				success = db.insert(table.getName(), null, values) != -1;
			}

			// Commits whatever ran. If update or insert throws, endTransaction rolls back because
			// success was never marked.
			db.setTransactionSuccessful();

		}
		finally
		{
			db.endTransaction();
		}

		return success;
	}

	@Override
	public int delete(IDBTable table, String where, String[] whereArgs)
	{
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int res;
		db.beginTransaction();
		try
		{
			// Returns the number of rows deleted. A null where clause deletes every row of the
			// table.
			res = db.delete(table.getName(), where, whereArgs);

			db.setTransactionSuccessful();

		}
		finally
		{
			db.endTransaction();
		}

		return res;
	}

	@Override
	public Cursor query(IDBTable table, String[] columns, String selection,
			String[] selectionArgs, String orderBy)
	{
		Cursor res = null;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cr = db.query(table.getName(), columns, selection, selectionArgs, null,
				null, orderBy);

		// Returns an open cursor already on its first row, or null for an empty result. Callers
		// must handle null and close any cursor they receive.
		if (cr != null)
		{
			if (cr.getCount() > 0 && cr.moveToFirst())
			{
				res = cr;
			}
			else
			{
				cr.close();
			}
		}

		return res;
	}
}
