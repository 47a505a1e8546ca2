package com.zalnovio.locker.components;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IConnectionScheduler;
import com.zalnovio.locker.receivers.ConnectivityReceiver;

import java.net.ConnectException;
import java.util.HashSet;

/**
 * Runs callbacks once a network connection is available, or straight away when already connected.
 */
public class ConnectionScheduler implements IConnectionScheduler, IDisposable {
	
	private ConnectivityReceiver mConnectivityReceiver;
	private ConnectivityManager mConnectivityMgr;	
	
	private static final Object locker = new Object();
	/**
	 * Static, so callbacks queued by any instance are all run by the static onConnect.
	 */
	private static final HashSet<ICallback<Object, Exception>> mCallbacks = new HashSet<ICallback<Object, Exception>>();
	
	public ConnectionScheduler() {
		// The application context is used so the receiver registration is not tied to a
		// shorter-lived context.
		Context ctx = ServiceLocator.getService(IContextProvider.class).getContext().getApplicationContext();
		mConnectivityMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);   
		
		mConnectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ctx.registerReceiver(mConnectivityReceiver, intentFilter);        
	}
	
	@Override
	public void schedule(final ICallback<Object, Exception> callback) {		
		NetworkInfo netInfo = mConnectivityMgr.getActiveNetworkInfo();		
		if (netInfo != null && netInfo.isConnected()) {
			// Connected now: the callback runs on the calling thread and is not queued.
			callback.callback(null);
		} else {
			Logger.d("no network connection found, scheduling for network wakeup");
			// The callback is told about the failure first and is then queued, so it will also get
			// callback(null) on a later onConnect.
			callback.error(new ConnectException());
			synchronized (locker) {
				// A set, so adding the same callback twice still runs it only once per onConnect.
				mCallbacks.add(callback);
			}		
			Logger.log(LogLevel.INFO, "Scheduling for onConnect ");
		}
	}

	/**
	 * Runs every queued callback once and then empties the queue; the size is logged before the
	 * lock is taken.
	 */
	public static void onConnect() {		
		Logger.log(LogLevel.INFO, "current schedules: " + mCallbacks.size());
		synchronized(locker) {
			for (ICallback<Object, Exception> callback: mCallbacks) {
				callback.callback(null);				
			}
			mCallbacks.clear();
		}
	}

	@Override
	public void dispose() {
		ServiceLocator.getService(IContextProvider.class).getContext().getApplicationContext().unregisterReceiver(mConnectivityReceiver);
	}
}
