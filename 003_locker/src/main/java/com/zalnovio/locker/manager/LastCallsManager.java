/*
 * Keeps a list of the most recent distinct phone numbers in the whole call log, each with a name
 * and photo from the contacts provider when the number matches, and hands it to listeners held by
 * weak keys. Adding a listener recomputes the list and notifies every listener; the first one also
 * registers a timer broadcast receiver and subscribes to phone-state events. When the phone goes
 * idle, an alarm sends the timer broadcast about 1.5 seconds later to the registered
 * LastCallsTimerReceiver. Removing the listener that empties the map unregisters both.
 */
package com.zalnovio.locker.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.events.IOnLastCallsListChangedListener;
import com.zalnovio.locker.manager.events.IOnPhoneStateChangedListener;
import com.zalnovio.locker.phone.contacts.IContactsProvider;
import com.zalnovio.locker.receivers.LastCallsTimerReceiver;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.WeakHashMap;

public class LastCallsManager extends LazyLoader implements ILastCallsManager, IOnPhoneStateChangedListener
{
	/**
	 * Created anew on each activation; stop unregisters the instance last assigned here.
	 */
	private LastCallsTimerReceiver	callsTimerReceiver										=	null;
	final IContactsProvider			contactsProvider										=	ServiceLocator.getService(IContactsProvider.class);
	final IEventManager				eventsMgr												=	ServiceLocator.getService(IEventManager.class);
	Collection<Contact>				mContacts												=	null;
	/**
	 * Set to 5 in the initializer and only raised by listeners, never lowered here.
	 */
	int								mMaxContacts;
	/**
	 * True from the first listener's activation until stop, so the receiver and subscription are
	 * not registered twice.
	 */
	boolean											active																=	false;

	private void initManager()
	{
		Logger.d("activating callsTimerReceiver, active is "+active);
		// populate the recent contacts list
		updateContactsList();
		// Unlike the list refresh above, which runs for every added listener, registration happens
		// once per activation.
		if (!active)
		{
			registerLastCallsTimerReceiver();
			// Attach here to PhoneState events
			
			eventsMgr.addEvent(IOnPhoneStateChangedListener.class, this, -1);
			active = true;
		}
	}
	
	private void stop()
	{
		// When already inactive, only the flag is cleared.
		if (active)
		{
			Logger.d("stopping callsTimerReceiver");
			if (callsTimerReceiver != null)
			{
				Context context	=	ServiceLocator.getService(IContextProvider.class).getContext();
				context.unregisterReceiver(callsTimerReceiver);
			}
			eventsMgr.removeEvent(IOnPhoneStateChangedListener.class, this);
		}
		active = false;
    }

	// Local Events and Listeners
	// ----------------------------------------------------------
	// IOnLastCallsListChangedListener
	// ----------------------------------------------------------

	private final AbstractMap<IOnLastCallsListChangedListener, Integer>	mOnContactsListChangedListeners;

	{
		// Weak keys let an otherwise unreferenced listener drop out without a remove call.
		mOnContactsListChangedListeners	=	new WeakHashMap<IOnLastCallsListChangedListener, Integer>();
		mMaxContacts					=	5;
	}

	/**
	 * Registers a listener that is notified whenever the last calls list is recalculated.
	 * @param listener - The listener to trigger
	 * @param recalls - value stored along with the listener
	 * @param maxRequestedContacts - raises the maximum number of contacts in the list to at least this value
	 */
	public void addOnLastContactsChangedListener(IOnLastCallsListChangedListener listener, int recalls, int maxRequestedContacts)
	{
		// Adding the same listener again replaces its stored recalls value.
		mOnContactsListChangedListeners.put(listener, Integer.valueOf(recalls));
		// Example: a cap of 5 and a request of 10 gives 10, so the recompute in initManager
		// already uses the larger cap.
		mMaxContacts	=	Math.max(mMaxContacts, maxRequestedContacts);
		initManager();
	}

	@Override
	public void removeOnLastContactsChangedListener(IOnLastCallsListChangedListener listener)
	{
		mOnContactsListChangedListeners.remove(listener);
		// Shuts down only once no listener remains.
		if (mOnContactsListChangedListeners.isEmpty())
		{
			stop();
		}
	}

	protected void contactsUpdated()
	{
		EventManager.runEvent(mOnContactsListChangedListeners, new IEventManager.Executor<IOnLastCallsListChangedListener>()
		{
			@Override
			public void Execute(IOnLastCallsListChangedListener event)
			{
				// getContacts recomputes only if mContacts is null, which after updateContactsList
				// it is not.
				event.OnContactsListChanged(getContacts());
			}
		});
	}

	void registerLastCallsTimerReceiver()
	{
		// Any Throwable is logged and not rethrown, so activation carries on.
		try
		{
			IntentFilter intentFilter	=	new IntentFilter();
			intentFilter.addAction(LastCallsTimerReceiver.ACTION_TIMER);
			callsTimerReceiver			=	new LastCallsTimerReceiver();
			ServiceLocator.getService(IContextProvider.class).getContext().registerReceiver(callsTimerReceiver, intentFilter);
		}
		catch (Throwable t)
		{
			Logger.e(t);
		}
	}

	protected Collection<Contact> getContacts()
	{
		// Fills the list lazily without notifying listeners, unlike updateContactsList.
		if (null == mContacts)
		{
			mContacts	=	calculateLastContacts(mMaxContacts);
		}

		return mContacts;
	}

	/**
	 * Constructs a list for last contacts saved in the call log
	 * @param maxItems - maximum number of last contacts that can be added to the list
	 */
	Collection<Contact> calculateLastContacts(int maxItems)
	{
		Logger.d("calculateLastContacts start, maxItems: " + maxItems);
		ContentResolver contentResolver	=	ServiceLocator.getService(IContextProvider.class).getContext().getContentResolver();
		// Call log rows of every type are read, newest first, with no selection.
		ArrayList<Contact> contacts		=	new ArrayList<Contact>(maxItems);

		// Numbers already listed, so each number appears once with data from its most recent call.
		HashSet<String> numbers			=	new HashSet<String>(maxItems);
		String[] callFields				=	new String[] {
			android.provider.CallLog.Calls.NUMBER, 
			android.provider.CallLog.Calls.CACHED_NAME,
			android.provider.CallLog.Calls.TYPE, 
			android.provider.CallLog.Calls.DATE
			};

		// should ideally make group by on number, but would leave it to the UI
		// layer to sort a limited set
		Cursor cr		=	contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI,
				callFields, null, null, android.provider.CallLog.Calls.DATE + " DESC");

		try
		{
			int iCount = 0;
			while (cr.moveToNext())
			{
				Contact contact = new Contact();
				contact.number = cr.getString(cr.getColumnIndex(android.provider.CallLog.Calls.NUMBER));

				// Rows with number -1 or -2 are skipped and do not count toward maxItems.
				if ("-2".equals(contact.number) || "-1".equals(contact.number))
					continue;

				if (!numbers.contains(contact.number))
				{
					// just to get a set of non-repeating numbers
					numbers.add(contact.number);
					contact.type = cr.getInt(cr.getColumnIndex(android.provider.CallLog.Calls.TYPE));
					// When the number resolves, the provider's name is used instead of the call
					// log's cached name.
					IContactsProvider.Contact cc = contactsProvider.getContactByNumber(contact.number);
					if (null != cc)
					{
						// A photo is fetched only for non-negative ids; a failed fetch leaves
						// photo null.
						if (cc.Id >= 0)
						{
							try
							{
								contact.photo = contactsProvider.getContactImage(cc.Id);
							}
							catch (Exception e)
							{
								// problema con la foto, omettiamo
							}
						}
						contact.name = cc.Name;
					}
					else
					{
						contact.name = cr.getString(cr.getColumnIndex(CallLog.Calls.CACHED_NAME));
					}

					int date_column = cr.getColumnIndex(android.provider.CallLog.Calls.DATE);
					// date stays null when the row has no date.
					if (!cr.isNull(date_column))
					{
						contact.date = new Date(cr.getLong(date_column));
					}
					// Centers bitmap photos within their bounds.
					if (contact.photo instanceof BitmapDrawable)
					{
						((BitmapDrawable)contact.photo).setGravity(Gravity.CENTER);
					}

					// Example with maxItems 2 and a log, newest first, of A, B, A, -1, C: A and B
					// are added and the loop stops, so C is never read.
					contacts.add(contact);
					// Stop the loop when we have maxItems entries
					if (++iCount >= maxItems)
					{
						break;
					}

				}
			}
		}
		finally
		{
			// Closed even when a lookup throws.
			cr.close();
		}

		Logger.d("calculateLastContacts end, contacts size:" + contacts.size());
		
		return contacts;
	}

	/* (non-Javadoc)
	 * @see com.zalnovio.locker.manager.ILastCallsManager#updateContactsList()
	 */
	@Override
	public void updateContactsList()
	{
		// Recomputes with the current cap and notifies every listener, even when the list is
		// unchanged.
		mContacts	=	calculateLastContacts(mMaxContacts);
		contactsUpdated();
	}

	@Override
	protected void lazyLoad()
	{
	}

	@Override
	public void OnPhoneStateChanged(Intent intent, String state)
	{
		// Only the idle state schedules a refresh; other states are ignored.
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
		{
			// call finished
			Context context = ServiceLocator.getService(IContextProvider.class).getContext();
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent timerIntent = new Intent(LastCallsTimerReceiver.ACTION_TIMER);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the next set
			// replaces any alarm still pending instead of adding another.
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, timerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 1500 ms from now on the elapsed-realtime clock, which ignores wall-clock changes.
			long triggerTime = SystemClock.elapsedRealtime() + 1500;
			Logger.d("LastContacts - phonecall ended, scheduling contacts fetch in 1.5 seconds");
			// ELAPSED_REALTIME does not wake the device; if it is asleep, the broadcast comes when
			// it next wakes.
			am.set(AlarmManager.ELAPSED_REALTIME, triggerTime, mPendingIntent);
		}
		
	}
}
