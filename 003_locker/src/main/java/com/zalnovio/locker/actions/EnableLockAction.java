/*
 * Turns the locker on or off through the quick launch service and records the change right away.
 * The first param must be a Boolean.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IQuickLaunch;

import org.json.JSONException;
import org.json.JSONObject;

public class EnableLockAction extends DialogAction {
	
	public EnableLockAction(){
	}
	
	@Override
	public void execute(Object caller, Object... params) {
		// Unboxing the cast means a missing or null first param throws instead of being treated as
		// false.
		boolean enable = (Boolean)params[0];
		enableLock(enable);
	}

	private void enableLock(final boolean enable) {

		Logger.d("enableLock from Action");
		IQuickLaunch quickLaunch = ServiceLocator.getService(IQuickLaunch.class);
		quickLaunch.setEnabled(enable);
		JSONObject logArgs = new JSONObject();
		try {
			logArgs.put("enabled", enable);
		} catch (JSONException e) {}
		// Flushed immediately so the enable or disable record is sent at once rather than waiting
		// in the queue.
		logAction("enable_locker", logArgs, true);
	}


}
