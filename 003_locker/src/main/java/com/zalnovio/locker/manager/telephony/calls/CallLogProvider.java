/*
 * Reads the device call log through the content resolver and turns its rows into CallInfo records,
 * resolving each number to a contact where possible. Loading the class registers a
 * MissedCallsObserver on the call log URI and its descendants, so missed-call change events begin
 * once this class is first used. The locker manager and the contacts provider are fetched from the
 * service locator in static fields, so both must be registered before the class loads.
 */
package com.zalnovio.locker.manager.telephony.calls;

import android.database.Cursor;
import android.provider.CallLog;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.phone.calls.ICallLogProvider;
import com.zalnovio.locker.phone.contacts.IContactsProvider;

import java.util.ArrayList;
import java.util.Collection;

public class CallLogProvider implements ICallLogProvider {

    private static final ILockerManager manager = ServiceLocator.getService(ILockerManager.class);
    private static final IContactsProvider contacts_provider = (IContactsProvider) ServiceLocator
	    .getService(IContactsProvider.class);

    private static final MissedCallsObserver callObserver = new MissedCallsObserver();
    
    static{
	manager.getContext().getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callObserver);
    }

    /**
     * A calltype of 0 means any type; any other value returns only that type. Rows strictly newer
     * than date come back newest first, and collection stops after numberOfRequestedRows entries.
     * For example, type 3 with date 1000 builds the selection date > '1000' AND type = '3'.
     */
    @Override
    public Collection<CallInfo> getCalls(int calltype, long date, int numberOfRequestedRows) {
	Cursor cr = null;
	ArrayList<CallInfo> calls;
	String[] columnsToReturn = new String[] {CallLog.Calls._ID, 
		CallLog.Calls.CACHED_NUMBER_LABEL, 	CallLog.Calls.DURATION, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, 
		CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE };
	String rowsToReturn = (new StringBuilder(CallLog.Calls.DATE)).append(" > '").append(date)
		.append("'").toString();
	if (calltype != 0) {
	    rowsToReturn = (new StringBuilder(rowsToReturn)).append(" AND ").append(CallLog.Calls.TYPE).append(" = '")
		    .append(calltype).append("'").toString();
	}
	String parameters[] = null;
	try {
	    cr = manager.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, columnsToReturn, rowsToReturn, parameters, CallLog.Calls.DATE + " DESC");
	    calls = new ArrayList<CallInfo>(numberOfRequestedRows);
	    // A null cursor yields an empty list, not null.
	    if (cr == null) {
		return calls;
	    }
	    int cachedNumber = cr.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
	    int date_index = cr.getColumnIndex(CallLog.Calls.DATE);
	    int cached_name_index = cr.getColumnIndex(CallLog.Calls.CACHED_NAME);
	    int index_type = cr.getColumnIndex(CallLog.Calls.TYPE);
	    int number_index = cr.getColumnIndex(CallLog.Calls.NUMBER);
	    int duration_index = cr.getColumnIndex(CallLog.Calls.DURATION);
	    int reqCounter = 0;
	    while (cr.moveToNext()) {
		CallInfo callInfo = new CallInfo();
		callInfo.time = cr.getLong(date_index);
		String number = cr.getString(number_index);
		callInfo.contact = contacts_provider.getContactByNumber(number);
		// A number with no matching contact gets a bare contact that holds only the number.
		if (callInfo.contact == null) {
		    callInfo.contact = new IContactsProvider.Contact();
		    callInfo.contact.Number = number;
		}
		
		// An Id of 0, as in a contact created just above, falls back to the call log's cached name
		// when one is present.
		if (callInfo.contact.Id == 0) {
		    String name = cr.getString(cached_name_index);
		    if (name != null) {
			callInfo.contact.Name = name;
		    }
		}
		
		// A non-null cached number label overwrites Name, even for a contact that was found by its
		// number.
		if (!cr.isNull(cachedNumber)) {		    
		    callInfo.contact.Name = cr.getString(cachedNumber);
		}
		callInfo.callType = cr.getShort(index_type);
		callInfo.duration = cr.getLong(duration_index);
		calls.add(callInfo);
		// The counter is checked after the add, so a limit of 0 still returns one row when any row
		// matches.
		if (++reqCounter >= numberOfRequestedRows) {
		    break;
		}
	    }
	} finally {
	    if (cr != null) {
		cr.close();
	    }
	}
	return calls;
    }
    
    /**
     * Answers whether any missed call was logged after the given time, whether or not it has been
     * seen, by checking only the row count.
     */
    @Override
    public boolean hasNewMissedCalls(long date) {
	Cursor cr = null;
	String[] columnsToReturn = new String[] {CallLog.Calls.DATE, CallLog.Calls.TYPE };
	String rowsToReturn = (new StringBuilder(CallLog.Calls.DATE)).append(" > '").append(date)
		.append("' AND ").append(CallLog.Calls.TYPE).append(" = '").append(CallLog.Calls.MISSED_TYPE).append("'")
		.toString();
	String parameters[] = null;
	try {
	    cr = manager.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, columnsToReturn, rowsToReturn, parameters, CallLog.Calls.DATE + " DESC");
	    if (cr == null) {
		return false;
	    }
	    if (cr.getCount() > 0)
		return true;
	    
	} finally {
	    if (cr != null) {
		cr.close();
	    }
	}
	return false;
    }

}
