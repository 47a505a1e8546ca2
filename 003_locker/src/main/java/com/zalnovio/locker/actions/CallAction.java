/*
 * Starts a phone call, or opens the dialer, and goes through the intent launcher so the lock
 * screen can be passed first. Logging happens only from the launcher's success callback.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;
import android.net.Uri;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAction extends UnlockAction {

	@Override
	public void execute(Object caller, Object... params) {
		Intent callIntent;
		final JSONObject logArgs = new JSONObject();
		// A non-null first param is taken as the number, so "555" becomes tel:555 for a direct
		// call. Without one, ACTION_DIAL opens the dialer with no number and logArgs stays empty.
		if (params.length > 0 && params[0] != null) {
			callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			Uri tel = Uri.parse("tel:" + params[0].toString());
			callIntent.setData(tel);
			try {
				// Only the fact that a number was given is logged, not the number itself.
				logArgs.put("tel", true);
			}
			catch(JSONException e) {
				Logger.log(Logger.LogLevel.ERROR, e.getMessage());
			}
		}
		else {
			callIntent = new Intent(Intent.ACTION_DIAL);
		}
		IIntentLauncher launcher = ServiceLocator.getService(IIntentLauncher.class);
		launcher.startActivityWithUnlock(getContext(), callIntent, this.isSecure(), new ICallback<Boolean, Exception>() {
			
			@Override
			public void callback(Boolean response) {
				logAction("call", logArgs);
			
			}
			
			@Override
			public void error(Exception ex) {
				
			}
		});
	}
	
}
