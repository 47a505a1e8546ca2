/*
 * Saves the first call argument through the preferences manager, with this action's arguments
 * describing the setting; a call with no arguments does nothing.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IPreferencesManager;

public class SetPreferenceAction extends ActionBase {

	protected IPreferencesManager mPrefManager;

	public SetPreferenceAction() {
		super();
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// Set only here, so execute and subclasses rely on onInitComplete having run first.
		mPrefManager = ServiceLocator.getService(IPreferencesManager.class);
	} 

	@Override
	public void execute(Object ui, Object... args) {
		if (args.length > 0) {
			mPrefManager.save(getArgs(), args[0]);
		}
	}

}
