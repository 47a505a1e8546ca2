/*
 * Keeps the lock screen's on/off switch as a shared boolean preference and acts on changes to it.
 * setEnabled saves the value, notifies IOnEnabledChangedListener subscribers through the event
 * manager, and then either sends a revival broadcast or stops the locker service. isEnabled and
 * getEnabledState read that same preference, so they reflect the latest setEnabled call.
 */
package com.zalnovio.locker;

import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IEventManager.Executor;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.manager.IQuickLaunch;
import com.zalnovio.locker.manager.events.IOnEnabledChangedListener;

public class QuickLaunch implements IQuickLaunch {
	private static final String PREF_IS_LOCKER_ENABLED = "IsLockerEnabled";
	/**
	 * Shared-level counter read by getOptInRequests; nothing in this class writes it.
	 */
	private static final String OPT_IN_REQUESTS_KEY = "optInRequests";
	
	public int getOptInRequests() {
		IPreferencesManager prefMan = ServiceLocator.getService(IPreferencesManager.class);
		// Returns 0 when the key has never been saved.
		return prefMan.getIntSetting(Level.SHARED, OPT_IN_REQUESTS_KEY, 0);
	}
	
	public void showOptInDialog(IQuickLaunch.PreferenceListener listener) {
		
	}
	
	@Override
	public boolean isEnabled(boolean defaultValue) {
		IPreferencesManager prefMan = ServiceLocator.getService(IPreferencesManager.class);
		// The caller's default applies only while the preference is unset. getEnabledState passes
		// false, so an unset switch reads as Disabled.
		return prefMan.getBooleanSetting(Level.SHARED, PREF_IS_LOCKER_ENABLED, defaultValue);
	}
	
	/**
	 * FullyActive when the locker is enabled, Disabled otherwise.
	 */
	@Override
	public EnabledState getEnabledState() {
		return isEnabled(false) ? EnabledState.FullyActive : EnabledState.Disabled;
	}

	/**
	 * Only FullyActive turns the lock screen on.
	 */
	@Override
	public void setEnabled(EnabledState state) {
		setEnabled(state == EnabledState.FullyActive);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		IContextProvider contextProvider = ServiceLocator.getService(IContextProvider.class);
		Context context = contextProvider.getContext();
		String packageName = context.getPackageName();
		
		Logger.i(packageName + " QuickLaunch ENABLED state is now " + enabled);
		IPreferencesManager prefMan = ServiceLocator.getService(IPreferencesManager.class);
		// Saved before the event fires, so listeners that call isEnabled inside onEnabledChanged
		// already see the new value.
		prefMan.saveBoolean(Level.SHARED, PREF_IS_LOCKER_ENABLED, enabled);
		
		IEventManager em = ServiceLocator.getService(IEventManager.class);
		// enabled is final so that the anonymous Executor can capture it.
		em.fireEvent(IOnEnabledChangedListener.class,
				new Executor<IOnEnabledChangedListener>() {

					@Override
					public void Execute(IOnEnabledChangedListener event) {
						event.onEnabledChanged(enabled);
					}
				});
		
		// Turning the switch on sends a broadcast with a custom action; turning it off stops a
		// service instead.
		if (enabled) {
			Intent revivalIntent = new Intent();
			revivalIntent.setAction("CONDUIT_LOCKER_LIFE");
			context.sendBroadcast(revivalIntent);
		} else {	
			IClassProvider cp = ServiceLocator.getService(IClassProvider.class);
			
			// The service class is taken from position 0 of the class provider rather than named
			// here.
			Class<?> lockerServiceClass = cp.getClass(0);
			Intent serviceIntent = new Intent(context, lockerServiceClass);
			context.stopService(serviceIntent);
		}
	}
}
