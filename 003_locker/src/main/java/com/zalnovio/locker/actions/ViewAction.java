package com.zalnovio.locker.actions;

import android.content.Intent;
import android.net.Uri;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens args[0] with ACTION_VIEW through the intent launcher, unlocking first (secure per the
 * inherited flag).
 */
public class ViewAction extends UnlockAction {

	@Override
	public void execute(Object ui, Object... args) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// args must hold at least one non-null element; otherwise this throws.
		intent.setData(Uri.parse(args[0].toString()));
		final JSONObject logArgs = new JSONObject();
		try {
			logArgs.put("data", args[0]);
			logArgs.put("action", Intent.ACTION_VIEW);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IIntentLauncher intentLauncher = ServiceLocator.getService(IIntentLauncher.class);
		// Unlike UnlockAction, the idle timer is not cancelled here.
		intentLauncher.startActivityWithUnlock(getContext(), intent, isSecure(), new ICallback<Boolean, Exception>() {

			@Override
			public void callback(Boolean value) {
				// Logged whatever the callback value, including false.
				ViewAction.this.logAction("ViewAction", logArgs);	
			}

			@Override
			public void error(Exception exception) {
				
			}
		});
	}

}
