/*
 * Android service that hosts a locker implementation found through the service locator and passes
 * its lifecycle calls to it. The implementation sits in a static field, so every instance shares
 * it. It calls back into this class through ILockerServiceHost, which sends lock release and
 * chooseLife requests to LifeReceiver and ready states to the IQlStateManager.
 */
package com.zalnovio.locker.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.QLState;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.SimpleServiceLocator;
import com.zalnovio.locker.manager.IQlStateManager;
import com.zalnovio.locker.manager.IServiceLocator;
import com.zalnovio.locker.receivers.LifeReceiver;

public class LockerService extends Service implements ILockerServiceHost {
	/**
	 * Shared by all instances, and null until initBase finds an ILockerService.
	 */
	protected static ILockerService symbiont;
	
	public static boolean isStarted() {
		return symbiont == null ? false : symbiont.isStarted();
	}
	
	public void releaseLock() {
		LifeReceiver.releaseLock();
	}

	public void chooseLife() {
		LifeReceiver.chooseLife(3000L);
	}

	public void onReady(QLState state) {
		ServiceLocator.getService(IQlStateManager.class).setState(state);
	}
	
	/**
	 * With force, an existing delegate is attached again to this instance; otherwise only a
	 * missing delegate is looked up and attached.
	 */
	void initBase(boolean force) {
		if (symbiont != null && force) {
			symbiont.attach(this, this);
		} else if (symbiont == null) {
			symbiont = ServiceLocator.getService(ILockerService.class);
			if (symbiont != null)			
				symbiont.attach(this, this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int ret;
		// API levels below 8 are refused: the state manager gets STATE_ERR_NO_THEME and the
		// service is started as not sticky.
		if(Build.VERSION.SDK_INT < 8) {
			Logger.d("QlLifecycle: Android version is unsupported, returning error to host");
			ServiceLocator.getService(IQlStateManager.class).setState(QLState.STATE_ERR_NO_THEME);
			ret = Service.START_NOT_STICKY;
		}
		else {
			IServiceLocator locator = ServiceLocator.getCurrent();
			Logger.i("QlLifecycle: onStartCommand locator- " + locator);
			
			if (locator == null) {
				// case when the Service was created by intent
				SimpleServiceLocator.init(this);
			}
			initBase(true);
			
			if(symbiont != null) {
				ret = symbiont.onStartCommand(intent, flags, startId);
			}
			else {
				ret = Service.START_NOT_STICKY;
			}
		}

		return ret;
	}

	@Override
	public void onCreate() {
		Logger.d("QlLifecycle: LockerService onCreate " + this);
		// The delegate gets onCreate only if it was already found earlier, because the lookup
		// happens in onStartCommand.
		if (symbiont != null)
			symbiont.onCreate();
		LifeReceiver.init(this);
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.d("QlLifecycle: LockerService onDestroy " + this);
		if (symbiont != null) {
			symbiont.onDestroy();
		}
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		if (symbiont != null)
			symbiont.onBind(arg0);
		// Null is returned whatever the delegate's onBind produces.
		return null;
	}
}
