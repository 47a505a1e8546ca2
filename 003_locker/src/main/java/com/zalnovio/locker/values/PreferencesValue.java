/*
 * Saves and reads a value in the preferences manager, keyed by this component's args, and runs any
 * configured action with each newly saved value.
 */
package com.zalnovio.locker.values;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;

public class PreferencesValue extends ValueBase{

	protected void onInitComplete() {
		super.onInitComplete();
		// The manager is looked up only here, so setValue and getValue need initialisation to have
		// completed first.
		mPreferences = ServiceLocator.getService(IPreferencesManager.class);		
	}

	private IPreferencesManager mPreferences;
	
	@Override
	public void setValue(Object data) {
		mPreferences.save(getArgs(), data);
		executeAction(data);
	}

	@Override
	public Object getValue() {
		return mPreferences.get(getArgs());
	}

}
