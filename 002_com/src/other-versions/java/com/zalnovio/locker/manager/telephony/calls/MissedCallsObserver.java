/*
 * Watches call-log changes and counts missed calls still flagged as new. When the count differs
 * from the last one seen, it posts a MissedCallsUpdater to the UI thread. The context from
 * IContextProvider must be an Activity, or the cast throws.
 */
package com.zalnovio.locker.manager.telephony.calls;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IContextProvider;

public class MissedCallsObserver extends ContentObserver {
	private Integer lastCount;

	public MissedCallsObserver() {
		// With a null Handler, onChange is delivered on a binder thread rather than the main
		// thread, which is why the update is posted with runOnUiThread.
		super(null);
	}

	public void onChange(boolean selfChange) {
        Context activityContext = ((IContextProvider) ServiceLocator.getService(IContextProvider.class)).getContext(); 
        ContentResolver contentResolver = activityContext.getContentResolver();
        Cursor c = contentResolver.query(Calls.CONTENT_URI, null,
                Calls.TYPE + " = ? AND " + Calls.NEW + " = ?",
                new String[] { Integer.toString(Calls.MISSED_TYPE), "1" }, //$NON-NLS-1$ //$NON-NLS-2$
                Calls.DEFAULT_SORT_ORDER + " ");
		// Determine if we should refresh
		int count = c.getCount();
		c.close();
		// lastCount starts null, so the first change always posts; counts 2, 2, 3 post on the
		// first and third calls only.
		if (lastCount != null && lastCount == count) //Nothing changed
			return;
		lastCount = count;  // Update the last count
		((Activity) ((IContextProvider) ServiceLocator.getService(IContextProvider.class)).getContext())
				.runOnUiThread(new MissedCallsUpdater(this, count));
	}
	
	
}
