/*
 * Builds a short list of contacts to show as favorites: starred contacts that have a phone number
 * come first, then the numbers dialled most often among the latest outgoing calls, skipping
 * numbers already starred. The list is recomputed on every lock event and pushed through the event
 * manager to listeners held by weak keys. The first listener added computes the list and
 * subscribes to lock events, and removing the listener that leaves the map empty unsubscribes.
 * Each source is capped at five entries, and the merged list is cut at the requested maximum.
 */
package com.zalnovio.locker.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.events.IOnFavoriteContactsListChangedListener;
import com.zalnovio.locker.manager.events.IOnLockListener;
import com.zalnovio.locker.phone.contacts.IContactsProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.WeakHashMap;

public class FavoriteContactsManager extends LazyLoader implements IFavoriteContactsManager, IOnLockListener
{
	/**
	 * Columns asked of the call log; only NUMBER, _ID and CACHED_NAME are read back in
	 * getContactsCalled.
	 */
	final String[] FREQCALLS_QUERY_COLS = new String[] { 
		android.provider.CallLog.Calls._ID,
		android.provider.CallLog.Calls.NUMBER, 
		android.provider.CallLog.Calls.CACHED_NAME,
		android.provider.CallLog.Calls.TYPE, 
		android.provider.CallLog.Calls.DATE
    };
	
	/**
	 * Keeps only outgoing calls and drops rows whose number is -1 or -2, the same two values
	 * rejected for starred contacts.
	 */
	final static String FREQCALLS_WHERE = android.provider.CallLog.Calls.NUMBER + "!=-1 and " + 
	        android.provider.CallLog.Calls.NUMBER + "!=-2 and " +
	        android.provider.CallLog.Calls.TYPE + "=" + android.provider.CallLog.Calls.OUTGOING_TYPE;
	/**
	 * Newest calls first, so the MAX_SCANNED_LOG_CALLS cap in getContactsCalled keeps the most
	 * recent ones.
	 */
	final static String FREQCALLS_ORDER_BY = android.provider.CallLog.Calls.DATE + " DESC";
	/**
	 * Used as the whole selection, so rows pass when STARRED is non-zero; the loop still checks
	 * that it equals 1.
	 */
	final static String STREQUENT_WHERE = ContactsContract.Data.STARRED;
	final static int MAX_SCANNED_LOG_CALLS = 300;
	/**
	 * Value HAS_PHONE_NUMBER must have for a starred row to be kept.
	 */
	final static int HAS_PHONE = 1;
	
	final IContactsProvider contactsProvider = ServiceLocator.getService(IContactsProvider.class);
    Collection<Contact> mContacts = null;
    /**
     * Starts at 5 and only grows, since each listener can raise it but nothing in this class
     * lowers it.
     */
    int mMaxContacts = 5; 
    /**
     * True while subscribed to lock events; guards initManager and stop so the subscription is
     * made once.
     */
    boolean active = false;
	
    @Override
    protected void lazyLoad()
    {
    	//nothing to lazy load
    }
    
	private void initManager()
	{
		// Only the first activation recomputes and subscribes, so a larger maxRequestedContacts
		// from a later listener takes effect at the next lock or explicit update.
		if (!active)
		{
			Logger.d("activating FavoriteContactsManager");
	        // Runs before subscribing, so the listener just added is notified with the first list.
	        updateContactsList();
			// Attach here to lock/unlock events
			IEventManager eventsMgr = ServiceLocator.getService(IEventManager.class);
			eventsMgr.addEvent(IOnLockListener.class, this, -1);
			active = true;
		}
	}
	
	private void stop()
	{
	    // Unsubscribes only when active; the flag is cleared either way.
	    if (active)
        {
	        Logger.d("stopping FavoriteContactsManager");
	        IEventManager eventsMgr = ServiceLocator.getService(IEventManager.class);
	        eventsMgr.removeEvent(IOnLockListener.class, this);
        }
	    active = false;
    }

	//             Local Events and Listeners
    //----------------------------------------------------------
    //              IOnFavoriteContactsListChangedListener
    //----------------------------------------------------------
    
    private final AbstractMap<IOnFavoriteContactsListChangedListener, Integer> mOnContactsListChangedListeners;
    
    {
        // Weak keys let a listener that is no longer referenced elsewhere drop out without a call
        // to removeOnContactsListChangedListener.
        mOnContactsListChangedListeners = new WeakHashMap<IOnFavoriteContactsListChangedListener, Integer>(); 
    }
    
    @Override
    public void addOnContactsListChangedListener(IOnFavoriteContactsListChangedListener listener, int recalls, int maxRequestedContacts)
    {
        // recalls is kept as the map value; adding the same listener again replaces it.
        mOnContactsListChangedListeners.put(listener, Integer.valueOf(recalls));
        // Example: a current cap of 5 and a request of 8 gives 8; a later request of 3 leaves 8.
        mMaxContacts = Math.max(mMaxContacts, maxRequestedContacts);
        initManager();
    }
    
    @Override
    public void removeOnContactsListChangedListener(IOnFavoriteContactsListChangedListener listener)
    {
        mOnContactsListChangedListeners.remove(listener);
        // Unsubscribes from lock events once no listener remains.
        if (mOnContactsListChangedListeners.isEmpty())
        {
            stop();
        }
    }
    
    protected void contactsUpdated()
    {
    	Logger.d("contactsUpdated, firing event");
    	EventManager.runEvent(mOnContactsListChangedListeners, new IEventManager.Executor<IOnFavoriteContactsListChangedListener>(){
            @Override
            public void Execute(IOnFavoriteContactsListChangedListener event)
            {
                // updateContactsList sets mContacts before firing, so getContacts returns it here
                // without recomputing.
                event.OnContactsListChanged(getContacts());
            }});
    }
    
    //----------------------------------------------------------
    //              IOnLockListener
    //---------------------------------------------------------- 
    
	@Override
	public void onLock() {
		// Recomputes from the contacts provider and the call log on every lock, then notifies
		// listeners.
		updateContactsList();
	}
	
	protected Collection<Contact> getContacts()
	{
		// Computes on first use; since updateContactsList also notifies listeners, a first call
		// here fires the event as well.
		if(null == mContacts)
		{
			updateContactsList();
		}
		
		return mContacts;
	}
	
	public void updateContactsList()
	{
		// Assigned before contactsUpdated so listeners reading getContacts see the new list.
		mContacts = getStrequentContacts(mMaxContacts);
		contactsUpdated();
	}
	
	Collection<Contact> getStrequentContacts(int maxItems)
	{
		ArrayList<Contact> starredCs = getStarredContacts(5);
		ArrayList<Contact> mostCalledCs = getMostCalled(5);
		
		Collection<Contact> ret;
		
		// With enough starred contacts the most-called list is ignored; as at most five starred
		// contacts are fetched, this branch needs maxItems of 5 or less.
		if(starredCs.size() >= maxItems)
		{
			ret = starredCs;
		}
		else
		{
			//add calledCs to starredCs
			ArrayList<Contact> strequentCs = new ArrayList<Contact>();
			strequentCs.addAll(starredCs);
			// Example: maxItems 5, starred A and B, most called B, C, D, E, F: B is skipped as
			// already starred, C, D and E are appended, and the loop stops at five, giving A, B,
			// C, D, E.
			for(Contact c : mostCalledCs)
			{
				//skip numbers that are already in strequent
				boolean exist = false;
				for(Contact sc: starredCs)
				{
					// Starred entries always carry a non-null number because getStarredContacts
					// rejects null ones.
					if(sc.number.equals(c.number))
					{
						exist = true;
						break;
					}
				}
				
				if(exist)
					continue;
				
				strequentCs.add(c);
				// The result can hold fewer than maxItems when both sources run out first.
				if(strequentCs.size() >= maxItems)
					break;
			}
			
			ret = strequentCs;
		}
		
		return ret;
	}
	
	ArrayList<Contact> getStarredContacts(int maxItems)
	{
		ContentResolver contentResolver = ServiceLocator.getService(IContextProvider.class).getContext().getContentResolver();
		ArrayList<Contact> starredCs = new ArrayList<Contact>(maxItems);
		
		// The returned cursor is closed after the loop, and a null cursor would throw on moveToNext.
		Cursor cr = contentResolver.query(
				ContactsContract.Contacts.CONTENT_STREQUENT_URI, 
				null,
				STREQUENT_WHERE, 
				null, 
				null
				); 
		// Ids already added, so the same person is not listed twice.
		HashSet<Long> starredPeopleIds = new HashSet<Long>(maxItems);
		
		int iCount = 0;
		while(cr.moveToNext())
		{
			Contact contact = new Contact();
			contact.id = cr.getLong(cr.getColumnIndex(ContactsContract.Contacts._ID));
			contact.type = cr.getInt(cr.getColumnIndex(ContactsContract.Contacts.STARRED));
			// Rows that are not starred or have no phone number are skipped before any provider
			// lookup.
			if(contact.type != 1 || HAS_PHONE != cr.getInt(cr.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))
			{
				continue;
			}
			
			contact.name = cr.getString(cr.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			
			// The number comes from the contacts provider rather than the cursor; contacts it
			// cannot resolve are dropped.
			IContactsProvider.Contact cc = contactsProvider.getContactById(contact.id);
			if(null == cc)
			{
				continue;
			}
			
			// Photo failures are printed and ignored, and the contact is kept without a photo.
			if(null != cc.Number)
			{
				try
				{
					contact.photo = contactsProvider.getContactImage(cc.Id);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			contact.number = cc.Number;
			// Rejects a missing number, the -1 and -2 values, and ids already taken.
			if(null == contact.number || contact.number.equals("-1") || contact.number.equals("-2") || starredPeopleIds.contains(contact.id))
			{
				continue;
			}
			
			starredPeopleIds.add(contact.id);
			// favorite contact
			contact.contactType = 1;
			starredCs.add(contact);
			
			// Counts only contacts actually added, so skipped rows do not use up the limit.
			if (++iCount >= maxItems)
			{
				break;
			}
		}

		cr.close();
		return starredCs;
	}
	
	ArrayList<Contact> getMostCalled(int maxItems)
	{
		//fetch contacts called sorted by
		//the most recent ones
		Collection<Contact> contactsCalled = getContactsCalled(MAX_SCANNED_LOG_CALLS);
		//then put them in a priority queue by times called
		Queue<Contact> queue = new PriorityQueue<Contact>(1, new Comparator<Contact>() {
			@Override
			public int compare(Contact c1, Contact c2)
			{
				// Reverse order of timesCalled, so poll yields the most called first: compare(7
				// calls, 3 calls) is 3 - 7 = -4, placing the 7 ahead; ties come out in no set
				// order.
				return c2.timesCalled - c1.timesCalled;
			}
		});
				
		for(Contact c : contactsCalled)
		{
			try
			{
				//offer will return false if the queue is full
				//but this shouldn't happen
				queue.offer(c);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		ArrayList<Contact> mostCalled = new ArrayList<FavoriteContactsManager.Contact>();
		// Every pass consumes one queued entry even when it is skipped, so numbers
		// getContactByNumber cannot find reduce the result below maxItems.
		for(int i = 0; i < maxItems; ++i)
		{
			Contact c = queue.poll();
			if(null == c)
				break;
			
			//get contact info
			IContactsProvider.Contact cc = contactsProvider.getContactByNumber(c.number);
			// The cached name from the call log is kept; the provider record is used only for the
			// photo.
			if(cc == null)
				continue;
			
			try
			{
				c.photo = contactsProvider.getContactImage(cc.Id);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			// most called contact
			c.contactType = 0;
			mostCalled.add(c);
		}
		
		return mostCalled;
	}
	
	/**
	 * fetches the last `maxLastCalls` outgoing calls from the call log
	 *  and returns the contacts called, each with its times called count
	 * @param maxLastCalls - max number of calls to be considered
	 * @return contacts called, unsorted
	 */
	private Collection<Contact> getContactsCalled(
			int maxLastCalls)
	{
		ContentResolver contentResolver = ServiceLocator.getService(IContextProvider.class).getContext().getContentResolver();
		
		//contacts called, keyed by number
		HashMap<String, Contact>  map = new HashMap<String, Contact>();
		
		Cursor cr = contentResolver.query(
				CallLog.Calls.CONTENT_URI, 
				FREQCALLS_QUERY_COLS, 
				FREQCALLS_WHERE, 
				null, 
				FREQCALLS_ORDER_BY);
		try
    	{
			int iCount = 0;
			// An empty result skips the loop and returns an empty collection.
			if(cr.moveToFirst())
			{
				do	    		
				{
					String number = cr.getString(cr.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
					// Entries are keyed by the exact number text; each further row with that text
					// adds one to timesCalled.
					Contact c = map.get(number);
					if(null != c)
					{
						c.timesCalled += 1;
					}
					else
					{
						c = new Contact();
						// id and name come from the most recent call to that number, since rows
						// arrive newest first.
						c.id = cr.getLong(cr.getColumnIndex(android.provider.CallLog.Calls._ID));
						c.number = number;
						c.name = cr.getString(cr.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
						c.timesCalled = 1;
						map.put(number, c);
					}
					
					++iCount;
				} while(cr.moveToNext() && iCount < maxLastCalls);
			}			   	
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		if (null != cr)
    		{
    			cr.close();
    		}
    	}
    	
    	// Returns the map's values view, in no particular order.
    	return map.values();
	}
}
