/*
 * Watches the call log and, when the number of unseen missed calls differs from the last count,
 * fires the missed-calls event with the new count on the UI thread. The first change after
 * construction always fires, because no count is stored yet.
 */
package com.zalnovio.locker.manager.telephony.calls;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.events.IOnMissedCallsChangesListener;

public class MissedCallsObserver extends ContentObserver
{
    private Integer count;
    public MissedCallsObserver()
    {
	// With no Handler, onChange is called on whatever thread delivers the notification, so the
	// event is posted to the UI thread below.
	super(null);
    }

    @Override
    public void onChange(boolean selfChange)
    {
	// Counts rows whose type is missed and whose new flag is 1, which are the missed calls not yet
	// marked as seen.
	Cursor cur = ServiceLocator.getService(IContextProvider.class).getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
		null, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
		new String[] {Integer.toString(CallLog.Calls.MISSED_TYPE),"1"}, CallLog.Calls.DATE + " DESC ");
	final int missedCount = cur.getCount();
	cur.close();
	if(count == null ||  count != missedCount ){
	    count = missedCount;
	    // The provider's context must be an Activity for runOnUiThread to be called, and the count
	    // is final so the Runnable can capture it.
	    Activity context = (Activity)ServiceLocator.getService(IContextProvider.class).getContext();
	    context.runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
		    ServiceLocator.getService(IEventManager.class)
		    .fireEvent(IOnMissedCallsChangesListener.class,
			    new IEventManager.Executor<IOnMissedCallsChangesListener>() {
				public void Execute(IOnMissedCallsChangesListener event) {
				    event.OnMissedCallsChanges(missedCount);
				}
			    });
		    
		}
		});

	}
    }
}
