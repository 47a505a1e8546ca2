/*
 * Builds an intent from configured action, data, type and component strings and starts it through
 * the unlock path. The same four values go to the callback as event details.
 */
package com.zalnovio.locker.actions;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalActivityAction extends UnlockAction {

	private String action;
	private String type;
	private String data;
	private String component;
	private boolean unlock;
	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// optString with a null fallback leaves each field null when its key is absent, and
		// execute then skips that part of the intent.
		action=getArgs().optString("action",null);
		data=getArgs().optString("data",null);
		type=getArgs().optString("type",null);
		component=getArgs().optString("component",null);
		unlock=getArgs().optBoolean("unlock");
	}
	
	@Override
	public void execute(Object sender, Object... args) {
		Intent intent=new Intent();
		if (data!=null)
			intent.setData(Uri.parse(data));
		if (action!=null)
			intent.setAction(action);
		if (type!=null)
			intent.setType(type);
		if (component!=null)
			intent.setComponent(ComponentName.unflattenFromString(component));
		JSONObject eventDetails = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so unset fields don't appear in
			// the details.
			eventDetails.put("data", data);
			eventDetails.put("action", action);
			eventDetails.put("type", type);
			eventDetails.put("component", component);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IIntentLauncher intentLauncher=(IIntentLauncher) ServiceLocator.getService(IIntentLauncher.class);
		intentLauncher.startActivityWithUnlock(getContext(), intent,isSecure(), new ExternalActivityCallback(this, eventDetails));
	}
}
