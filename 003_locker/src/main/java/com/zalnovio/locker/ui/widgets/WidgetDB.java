/*
 * Stores registered widget types in a database table and reads them back as IWidgetInfo objects.
 * The class supplies its table name and create SQL through IDBTable. It leaves querying, writing
 * and deleting to the IDBManager passed to setDBManager, which must be set before any data method
 * runs. A registration is identified by its type and package pair. getRegisteredWidgets turns each
 * row into an immutable WidgetInfo whose icon is loaded only when asked for.
 */
package com.zalnovio.locker.ui.widgets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IDBTable;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.ui.ImageFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class WidgetDB implements IDBTable {

	public static final String TABLE_NAME = "widgets";
	private static final String KEY_ROWID = "_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_TYPE = "type";
	private static final String KEY_PACKAGE = "package";
	private static final String KEY_ICON = "icon";
	private static final String KEY_CREATE_DATE = "created_date";
	private static final String KEY_UPDATE_DATE = "updated_date";
	
	/**
	 * Both timestamp columns default to the time the row is inserted. The icon column may be NULL,
	 * which getRegisteredWidgets reads as 0.
	 */
	private static final String CREATE_SQL = "create table "+TABLE_NAME+" ("
			+ KEY_ROWID + " integer primary key autoincrement, "
			+ KEY_NAME + " text not null,"
			+ KEY_TYPE + " text not null,"
			+ KEY_PACKAGE + " text not null,"
			+ KEY_DESCRIPTION + " text null, "
			+ KEY_ICON + " int null, "
			+ KEY_CREATE_DATE + " TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP,"
			+ KEY_UPDATE_DATE +" TIMESTAMP not NULL DEFAULT CURRENT_TIMESTAMP"
			+");";
	
	private IDBManager mDbManager;
	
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
		mDbManager = dbManager;
	}
	
	public Collection<IWidgetInfo> getRegisteredWidgets() {
		List<IWidgetInfo> widgets = new ArrayList<IWidgetInfo>();
    	Cursor cr = null;
    	try {
    		cr = mDbManager.query(this, new String[]{KEY_NAME,KEY_DESCRIPTION, KEY_ICON, KEY_TYPE, KEY_PACKAGE}, null,null, null);
    		// The do-while reads a row before any move call, so it expects the cursor from
    		// mDbManager.query to be positioned on the first row. A null or empty cursor yields an
    		// empty list, and finally closes the cursor even if reading throws.
    		if(cr != null && cr.getCount() > 0) {
    			do {
    				String name = cr.getString(cr.getColumnIndex(KEY_NAME));
    				String description = cr.getString(cr.getColumnIndex(KEY_DESCRIPTION));
    				String type = cr.getString(cr.getColumnIndex(KEY_TYPE));
    				String packageName = cr.getString(cr.getColumnIndex(KEY_PACKAGE));
    				
    				
    				int resourceId=0;
    				// A NULL icon maps to 0, which getIcon treats as no icon.
    				if (!cr.isNull(cr.getColumnIndex(KEY_ICON))){
    					resourceId = cr.getInt(cr.getColumnIndex(KEY_ICON));
    				}
    				    				
    				WidgetInfo info = new WidgetInfo(name, description, type, packageName, resourceId);
    				widgets.add(info);
	    		} while(cr.moveToNext());
    		}
    	} finally {
    		if(cr != null) cr.close();
    	}
    	return widgets;
	}

	public void registerType(String name, String description, String type, String packageName, int resourceId) {
		// created_date is not put, so a newly created row takes the column default.
		ContentValues values = new ContentValues(6);
		values.put(KEY_NAME, name);
		values.put(KEY_DESCRIPTION, description);
		values.put(KEY_TYPE, type);
		values.put(KEY_PACKAGE, packageName);
		values.put(KEY_ICON, resourceId);
		// Stored as milliseconds since the epoch from the current clock.
		values.put(KEY_UPDATE_DATE, new Date().getTime() );
		// The where clause and its arguments match rows with the same type and package, so the
		// pair identifies the registration being written.
		mDbManager.write(this, values, "type=? and package=?", new String[] { type, packageName });
	}

	public boolean unregisterType(String type, String packageName) {
		// Returns true when at least one row with that type and package was deleted, and false
		// when none matched.
		return mDbManager.delete(this, "type=? and package=?", new String[]{type, packageName}) > 0;
	}
	
	/**
	 * Read-only record of one table row. Id, arguments, properties, package version and
	 * specificity are fixed values, not stored data.
	 */
	class WidgetInfo implements IWidgetInfo {

		private final String name;
		private final String description;
		private final String type;
		private final int resourceId;
		private final String packageName;

		
		 WidgetInfo(String name, String description, String type, String packageName,int resourceId) {
			this.name = name;
			this.description = description;
			this.type = type;
			this.resourceId=resourceId;
			this.packageName=packageName;
		}
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public int getId() {
			// No row id is read from the table, so every entry reports 0.
			return 0;
		}

		@Override
		public JSONObject getArgs() {
			return null;
		}

		/**
		 * Ignores the key and always returns the caller's default.
		 */
		public <T> T getProperty(String key, T defaultValue) {
			return defaultValue;
		}

		@Override
		public String getClassName() {
			// The stored type string serves as the class name.
			return type;
		}

		@Override
		public Drawable getIcon(ImageFormat format) {
			// Resource id 0 means no icon. A failed lookup is logged and also returns null, so
			// callers must handle a null Drawable.
			if (resourceId!=0){
				try {
					IContextProvider contextProvider = ServiceLocator.<IContextProvider>getService(IContextProvider.class);
					Context context = contextProvider.getContext();
					// The id is resolved against the resources of the context obtained from
					// IContextProvider at call time.
					return context.getResources().getDrawable(resourceId);
				}catch (Exception ex){
					Logger.log(Logger.LogLevel.ERROR, ex);
				}
			}
			return null;
		}

		@Override
		public String getPackageName() {
			return packageName;
		}

		@Override
		public double getPackageVersion() {
			return 0;
		}

		@Override
		public boolean mustBeSpecific() {
			return false;
		}
		
	}
}
