/*
 * Bound service that gives clients the binder stub from the registered ISDKStubProvider; its
 * create and destroy steps only log.
 */
package com.zalnovio.locker.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zalnovio.locker.ISDKStubProvider;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.SimpleServiceLocator;

public class ExternalQuickLaunchService extends Service {

	private static final String TAG = "ExternalQuickLaunchService";
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The locator is set up here so that the getService lookup on the next line has a locator
		// to query.
		SimpleServiceLocator.init(this);
		return ServiceLocator.getService(ISDKStubProvider.class).getStub();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
	}
	
}
