/*
 * Owns SQLite access through a DBHelper built on the application context, plus a list of IDBTable
 * objects that each get a back-reference to this manager. Writes and deletes run inside a
 * transaction on the writable database. Queries use the readable database and return a cursor
 * already on its first row, or null when nothing matched. Five tables are registered in the
 * constructor, in a fixed order.
 */
package com.zalnovio.locker.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.downloaders.DataTable;
import com.zalnovio.locker.components.downloaders.DownloadedFilesTable;
import com.zalnovio.locker.manager.packages.PackageDBTable;
import com.zalnovio.locker.themes.ThemeDB;
import com.zalnovio.locker.ui.widgets.WidgetDB;

import java.util.ArrayList;
import java.util.Iterator;

public class DBManager implements IDBManager
{
    private DBHelper dbHelper;
    ArrayList<IDBTable> tables;
    
    public DBManager()
    {
        IContextProvider contextProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
        Context context = contextProvider.getContext();
        // keeps the provided context if the application context can't be obtained
        try
		{
			context = context.getApplicationContext();
		}
		catch (Exception e)
		{
			Logger.log(Logger$LogLevel.ERROR, e);
		}
        
        dbHelper = new DBHelper(this, context);
        tables = new ArrayList<IDBTable>();
        addTable(new DownloadedFilesTable());
        addTable(new DataTable());
        addTable(new ThemeDB());
        addTable(new PackageDBTable());
        addTable(new WidgetDB());
    }
    
    /*
     * (non-Javadoc)
     * @see com.zalnovio.locker.manager.IDBManager#addTable(com.zalnovio.locker.manager.IDBTable)
     */
    @Override
    public void addTable(IDBTable table)
    {
        // The back-reference is set before the table joins the list, so any table in the list can
        // reach this manager.
        table.setDBManager(this);
        tables.add(table);
    }
    
    /*
     * (non-Javadoc)
     * @see com.zalnovio.locker.manager.IDBManager#getTable(java.lang.String)
     */
    @Override
    public IDBTable getTable(String tableName)
    {
        IDBTable result = null;
        Iterator<IDBTable> iter = tables.iterator();
        while(iter.hasNext())
        {
            IDBTable table = iter.next();
            // Linear search by name; the first table whose name matches wins, and an unknown name
            // returns null.
            if(table.getName().equals(tableName))
            {
                result = table;
                break;
            }
        }
        return result; 
    }
    
    /**
     * Writes to database table. If no row was affected, inserts a new row.
     * @param table
     * @param values
     * @return true if insertion did occur and false if not.
     */
    @Override
    public boolean write(IDBTable table, ContentValues values, String where, String[] whereArgs)
    {
        boolean result = false;
        
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            Logger.d("attempting update of db table %s", table);
            // An update comes first; only when it touches zero rows is the same set of values
            // inserted, giving an upsert keyed on the where clause.
            int affectedRows = db.update(table.getName(), values, where, whereArgs);
            if (affectedRows == 0)
            {
                Logger.d("running insert into table %s", table);
                db.insert(table.getName(), null, values);
                // True only means the insert branch ran; an update of one or more rows returns
                // false.
                result = true;
            }
            // Marked successful only after both steps; if either throws, endTransaction in finally
            // rolls the transaction back.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }
    
    @Override
    public int delete(IDBTable table, String where, String[] whereArgs)
    {
        int deletedRows = 0;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            deletedRows = db.delete(table.getName(), where, whereArgs);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return deletedRows;
    }
    
    @Override
    public Cursor query(IDBTable table, String[] columns, String selection, String[] selectionArgs, String orderBy)
    {
        Cursor cursor = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // No group-by or having clause is passed, so only the selection and the order are set by
        // the caller.
        cursor = db.query(table.getName(), columns, selection, selectionArgs, null, null, orderBy);
        if(cursor != null)
        {
            // An empty result is closed and turned into null, so callers test for null instead of
            // calling getCount. A non-null cursor is open, sits on its first row, and must be
            // closed by the caller.
            if(cursor.getCount() > 0)
            {
                if (!cursor.moveToFirst())
                {
                    cursor.close();
                    cursor = null;
                }
            }
            else
            {
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }

}
