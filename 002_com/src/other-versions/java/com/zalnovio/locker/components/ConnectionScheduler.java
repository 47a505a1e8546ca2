package com.zalnovio.locker.components;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.receivers.ConnectivityReceiver;
import com.zalnovio.locker.ui.widgets.IDisposable;

import java.net.ConnectException;
import java.util.HashSet;

/**
 * A connectivity listener that can be used to schedule some work that require an 
 * internet connection. Main purpose of this listener is to schedule some work while internet
 * is unavailable and run that work when the internet is available
 * 
 */
public class ConnectionScheduler implements IConnectionScheduler, IDisposable{
	//we use a hash set to store callback objects which can be a very long list. A HashSet
	//gives us managed performance for insertions and removals.
	private final static HashSet pendingCallbacks= new HashSet();
	//a lock should be used to guard hashset insertions and removals
	private final static Object lock = new Object(); 
	private ConnectivityManager connectivityManager;
	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Constructor, registers a broadcast receiver to receive connectivity change messages
	 */
	public ConnectionScheduler(){
		// Registers on the application context, so the receiver is not tied to one activity.
		// dispose unregisters it.
		Context context = ((IContextProvider)ServiceLocator.getService(IContextProvider.class)).getContext().getApplicationContext();
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityReceiver= new ConnectivityReceiver();
		IntentFilter filter= new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectivityReceiver, filter);

	}
	
	/**
	 * Schedules a callback to be executed once connectivity changes to connect
	 * In case the device is currently online the callback is called immediately
	 * @param callback 
	 */
	@Override
	public void schedule(ICallback callback) {
		// Offline, the callback first gets a ConnectException and is also queued, so it can later
		// receive callback(null) as well. A callback scheduled twice while offline gets two errors
		// but is queued once, because the set drops duplicates.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if( networkInfo==null||!networkInfo.isConnected()){ 
			callback.error(new ConnectException());
			synchronized(lock){
				pendingCallbacks.add(callback);
			}
			Logger.log(Logger$LogLevel.INFO,"Scheduling for onConnect " );
		}else{
			// Online, the callback runs at once on the caller's thread and is not queued.
			callback.callback(null);
		}

	}

	/**
	 * Called on device connectivity change.
	 */
	public static void onConnect(){
		// The size is read outside the lock, and only for logging.
		Logger.log(Logger$LogLevel.INFO,"current schedules: "+pendingCallbacks.size());
		// Callbacks run while the lock is held. Every queued callback fires once, and clearing the
		// set means none repeats on a later connect.
		synchronized(lock){
			for(ICallback callback: (java.util.HashSet<ICallback>)pendingCallbacks){
				callback.callback(null);
			}
			pendingCallbacks.clear();
		}
	}

	@Override
	public void dispose() {
		((IContextProvider)ServiceLocator.getService(IContextProvider.class)).getContext().getApplicationContext().unregisterReceiver(connectivityReceiver);
		
	}

}
