package com.zalnovio.locker.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's own call log, contacts and SMS providers, as a run puts data into them: one small
 * SQLite database with the columns those providers have. It answers the URIs the program reads.
 */
public class PhoneData extends ContentProvider {

	/** One database behind the three authorities. */
	private static SQLiteDatabase db;

	/** Registers the providers on this phone, empty. */
	public static void install() {
		for (String authority : new String[] { CallLog.AUTHORITY, ContactsContract.AUTHORITY, "sms" })
			Robolectric.setupContentProvider(PhoneData.class, authority);
	}

	public static void addCall(Context context, String number, int type, long date, String name) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.TYPE, type);
		call.put(CallLog.Calls.DATE, date);
		call.put(CallLog.Calls.CACHED_NAME, name);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
	}

	public static void addContact(Context context, String name, String number, boolean starred) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		contact.put("lookup", name.toLowerCase());
		contact.put("number", number);
		contact.put("starred", starred ? 1 : 0);
		context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
	}

	public static void addSms(Context context, long person, String body, long date, boolean read) {
		ContentValues sms = new ContentValues();
		sms.put("person", person);
		sms.put("body", body);
		sms.put("date", date);
		sms.put("read", read ? 1 : 0);
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
	}

	@Override
	public boolean onCreate() {
		if (db != null)
			return true;
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, name TEXT,"
				+ " duration INTEGER DEFAULT 0, numberlabel TEXT, new INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, starred INTEGER DEFAULT 0,"
				+ " times_contacted INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 1, number TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT _id, _id AS contact_id, number AS data1, display_name FROM contacts");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, person INTEGER, address TEXT, body TEXT, date INTEGER, read INTEGER DEFAULT 0)");
		return true;
	}

	private String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (CallLog.AUTHORITY.equals(uri.getAuthority()))
			return "calls";
		if ("sms".equals(uri.getAuthority()))
			return "sms";
		if (path.size() >= 2 && "data".equals(path.get(0)) && "phones".equals(path.get(1)))
			return "phones";
		return "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table(uri));
		if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
			if (path.size() == 2 && "phone_lookup".equals(path.get(0)))
				query.appendWhere("number = " + android.database.DatabaseUtils.sqlEscapeString(path.get(1)));
			else if (path.size() == 2 && "strequent".equals(path.get(1)))
				query.appendWhere("(starred = 1 OR times_contacted > 0)");
			else if (path.size() >= 3 && "photo".equals(path.get(path.size() - 1)))
				return null;
		}
		return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = db.update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
