/*
 * Opens CustomActivity with a provider definition taken from the action's arguments, passing it as
 * a JSON string extra and reporting the same string under customActivity.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.activities.CustomActivity;
import com.zalnovio.locker.components.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivityAction extends UnlockAction {

	/**
	 * Serialized provider object, or null when the arguments have none; execute then does nothing.
	 */
	private String providerJson;

	@Override
	protected void onInitComplete() {
		super.onInitComplete();	
		JSONObject providerDef=getArgs().optJSONObject("provider");
		if (providerDef!=null)
			providerJson=providerDef.toString();
	}
	
	@Override
	public void execute(Object sender, Object... args) {
		if (providerJson==null)
			return;
		Intent intent = new Intent(getContext(), CustomActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		intent.putExtra("provider", providerJson);
		JSONObject eventDetials=new JSONObject();
		try {
			eventDetials.put("provider", providerJson);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		IIntentLauncher intentLauncher=(IIntentLauncher) ServiceLocator.getService(IIntentLauncher.class);
		// Unlike the other launches here, this one uses plain startActivity rather than the unlock
		// variant, and the action is reported right after the call instead of through a callback.
		intentLauncher.startActivity(getContext(), intent,null);
		logAction("customActivity", eventDetials);
	}

}
