/*
 * GCM intent service that passes the message, error, registration and unregistration callbacks to
 * an IGCMService taken from the service locator. onStartCommand first makes sure a locator exists,
 * setting one up from this service if none is current. It then finds the delegate before the base
 * class handles the intent. While the delegate is null, each callback is dropped without any
 * effect.
 */
package com.zalnovio.locker.services;

import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.SimpleServiceLocator;
import com.zalnovio.locker.manager.IServiceLocator;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] {"YOUR_GCM_SENDER_ID"};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IServiceLocator locator = ServiceLocator.getCurrent();
		Logger.log(Logger.LogLevel.INFO, "onStartCommand locator: " + locator);
		
		if (locator == null) {
			SimpleServiceLocator.init(this);
		}
		initBase(true);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The delegate is looked up only once, and later calls keep the instance already held whatever
	 * force says.
	 */
	void initBase(boolean force) {
		if (symbiont == null) {
			symbiont = ServiceLocator.getService(IGCMService.class);
		}
	}

	/**
	 * Delegate that receives every GCM callback; it is null until initBase finds an IGCMService.
	 */
	private IGCMService symbiont;
	
	public GCMIntentService() {
		super();
	}

	public GCMIntentService(String... senderIds) {
		super(senderIds);
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		if (symbiont != null) {
			symbiont.onMessage(context, intent);
		}
	}

	@Override
	protected void onError(final Context context, final String errorId) {
		if (symbiont != null) {
			symbiont.onError(context, errorId);
		}
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		if (symbiont != null) {
			symbiont.onRegistered(context, registrationId);
		}
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
		if (symbiont != null) {
			symbiont.onUnregistered(context, registrationId);
		}
	}

}
