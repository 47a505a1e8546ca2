/*
 * Reads the system call log through the content resolver of the locker manager's context. Static
 * initialisation fetches the locker manager and contacts provider from ServiceLocator and
 * registers a MissedCallsObserver on the call-log URI, descendants included. Those services must
 * therefore be registered before this class is loaded. getCalls returns up to countLimit calls of
 * one type made after a time, and hasNewMissedCalls reports whether any missed call is newer than
 * a time.
 */
package com.zalnovio.locker.manager.telephony.calls;

import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.phone.calls.ICallLogProvider;
import com.zalnovio.locker.phone.contacts.IContactsProvider;

import java.util.ArrayList;
import java.util.Collection;

public class CallLogProvider implements ICallLogProvider {

	private static final ILockerManager lockerManager = (ILockerManager) ServiceLocator
			.getService(ILockerManager.class);

	private static final IContactsProvider contactProvider = (IContactsProvider) ServiceLocator
			.getService(IContactsProvider.class);

	private static final MissedCallsObserver missedCallsObserver = new MissedCallsObserver();
	
	static {
		lockerManager.getContext().getApplicationContext().getContentResolver()
		.registerContentObserver(CallLog.Calls.CONTENT_URI, true, missedCallsObserver);
	}

	
	public Collection getCalls(int type, long time, int countLimit) {
		final String CALLLOG_COLUMNS[] = new String[] { Calls._ID, Calls.DURATION,
				Calls.NUMBER, Calls.TYPE, Calls._ID, Calls.CACHED_NAME, Calls.DATE };
		// Values are spliced in as quoted literals; time 1000 with type 3 gives "date > '1000' AND
		// type = '3'".
		String query = Calls.DATE + " > '" + time + "' AND " + Calls.TYPE + " = '" + type + "'";
		Cursor c = null;
		try {
			c = lockerManager.getContext().getContentResolver().query(Calls.CONTENT_URI, CALLLOG_COLUMNS, query, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			if (c == null)
				return null;
			// An empty result and a null cursor both return null rather than an empty collection.
			if (c.getCount() > 0 && c.moveToFirst()) {
				Collection calls = new ArrayList<ICallLogProvider.CallInfo>(Math.min(c.getCount(), countLimit));
				int indexId = c.getColumnIndex(Calls._ID);
				int indexDate = c.getColumnIndex(Calls.DATE);
				int indexName = c.getColumnIndex(Calls.CACHED_NAME);
				int indexType = c.getColumnIndex(Calls.TYPE);
				int indexNumber = c.getColumnIndex(Calls.NUMBER);
				int indexDuration = c.getColumnIndex(Calls.DURATION);

				int i = 0;
				// The default call-log sort is newest first, so with 10 matches and countLimit 3
				// the three newest calls are returned.
				while (!c.isAfterLast() && i < countLimit) {
					ICallLogProvider.CallInfo callInfo = new ICallLogProvider.CallInfo();
					callInfo.contact = new IContactsProvider.Contact();
					// Both ids take the call-log row _ID; name and number come from the cached
					// columns of that row.
					callInfo.contact.Id = callInfo.contactId = c.getInt(indexId);
					callInfo.time = c.getLong(indexDate);
					callInfo.contact.Name = c.getString(indexName);
					callInfo.callType = c.getShort(indexType);
					callInfo.contact.Number = c.getString(indexNumber);
					callInfo.duration = c.getLong(indexDuration);
					calls.add(callInfo);
					c.moveToNext();
					++i;
				}
				return calls;
			}
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}		
	}

	public boolean hasNewMissedCalls(long timeFrom) {
		final String[] columns = new String[] { Calls.DATE, Calls.TYPE };
		String query = CallLog.Calls.DATE + " > '" + timeFrom + "' AND "
				+ CallLog.Calls.TYPE + " = '" + CallLog.Calls.MISSED_TYPE + "'";

		Cursor c = null;
		try {
			c = lockerManager.getContext().getContentResolver()
					.query(CallLog.Calls.CONTENT_URI, columns, query, null, Calls.DEFAULT_SORT_ORDER);

			if (c == null)
				return false;
			// Only the presence of a row matters; the count itself is not returned.
			if (c.getCount() > 0) {
				return true;
			}

			return false;
		} finally {
			if (c != null)
				c.close();
		}

	}

	

}
