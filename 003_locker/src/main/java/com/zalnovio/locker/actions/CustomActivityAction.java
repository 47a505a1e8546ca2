/*
 * Opens the layout activity with a serialized layout provider taken from the action's init
 * arguments. The provider JSON is read once in onInitComplete, and execute relies on it. With no
 * provider configured, execute does nothing. The secure flag decides both the extras sent and
 * which launcher call is used.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.manager.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivityAction extends UnlockAction {
	// class type 2 is the layout activity
	static final Class<?> LayoutActivityClass = ServiceLocator.getService(IClassProvider.class).getClass(2);    	
	private String mProvider;
	
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// Stored as a JSON string so it can travel as an intent extra; a missing or non-object
		// "provider" leaves mProvider null.
		JSONObject provider = getArgs().optJSONObject("provider");
		if (provider != null)
			mProvider = provider.toString();
	}
	
	@Override
	public void execute(Object caller, Object... params) {
		if (mProvider!=null){
			Intent customIntent = new Intent(getContext(), LayoutActivityClass);
			customIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			customIntent.putExtra("layoutProvider", mProvider);
			customIntent.putExtra("taskRoot", false);
			// The activity receives the secure flag so it can show itself as the keyguard.
			customIntent.putExtra("asKeyGuard", isSecure());
			customIntent.putExtra("serviceLaunch", true);
			JSONObject logArgs = new JSONObject();
			try {
				logArgs.put("provider", mProvider);
				logArgs.put("secure", isSecure());
			} catch (JSONException e) {
				Logger.log(Logger.LogLevel.ERROR, e);
			}
			IIntentLauncher intentLauncher = ServiceLocator.getService(IIntentLauncher.class);
			// A secure action starts the activity directly, without the unlock path; otherwise it
			// goes through startActivityWithUnlock. Neither call gets a callback.
			if (isSecure())
				intentLauncher.startActivity(getContext(), customIntent, null);
			else
				intentLauncher.startActivityWithUnlock(getContext(), customIntent, isSecure(), null);
			// Logged right after the launch request, whether or not the activity actually opened.
			logAction("customActivity", logArgs);
		}
	}

}
