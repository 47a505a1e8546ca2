package com.zalnovio.locker.services.impl;

import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.services.IGCMService;

/**
 * GCM logic attached to GCMIntentService: it keeps the registration id GCM gives in the shared
 * preferences and drops it on unregistration or a registration error. A message comes as the C2DM
 * RECEIVE intent, which the C2DM dispatcher's receiver hands to its observers, so it is only
 * logged here.
 */
public class GCMServiceSymbiont implements IGCMService {

	public static final String PREF_REGISTRATION_ID = "gcmRegistrationId";

	private static IPreferencesManager getPreferences() {
		return ServiceLocator.getService(IPreferencesManager.class);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Logger.i("GCM message: " + intent.getExtras());
	}

	@Override
	public void onError(Context context, String errorId) {
		Logger.w("GCM registration error: " + errorId);
		getPreferences().clear(IPreferencesManager.Level.SHARED, PREF_REGISTRATION_ID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		Logger.i("GCM registered");
		getPreferences().saveString(IPreferencesManager.Level.SHARED, PREF_REGISTRATION_ID, registrationId);
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
		Logger.i("GCM unregistered");
		getPreferences().clear(IPreferencesManager.Level.SHARED, PREF_REGISTRATION_ID);
	}
}
