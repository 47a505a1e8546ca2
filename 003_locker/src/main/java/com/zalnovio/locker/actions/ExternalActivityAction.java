/*
 * Builds an arbitrary intent from the action's init arguments and starts it through the intent
 * launcher with an unlock. The optional fields action, data, type and component each set the
 * matching intent field only when present. Each entry of "extras" is passed through the params
 * provider before it is added as a string extra. The launch is logged only once the launcher
 * reports success.
 */
package com.zalnovio.locker.actions;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.manager.IParamsProvider;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalActivityAction extends UnlockAction {
	
	@Override
	public void execute(Object caller, Object... params) {
		// optString with a null default keeps missing keys null, so the matching intent fields are
		// left unset.
		String action = getArgs().optString("action", null);
		String data = getArgs().optString("data", null);
		String type = getArgs().optString("type", null);
		String component = getArgs().optString("component", null);
		JSONObject extras = getArgs().optJSONObject("extras");
		
		Intent intent = new Intent();
		if (data != null)
			intent.setData(Uri.parse(data));
		if (action != null)
			intent.setAction(action);
		if (type != null)
			intent.setType(type);
		if (component != null)
			intent.setComponent(ComponentName.unflattenFromString(component));
		IParamsProvider paramsProvider = ServiceLocator.getService(IParamsProvider.class);
		if (extras != null){
			Iterator<String> itr = extras.keys();
			while (itr.hasNext()){
				String key = itr.next();
				// Every extras value must be a JSON string; another type fails this cast.
				String input = (String)extras.opt(key);
				// The formatted result, not the raw text, becomes the extra value.
				String value = paramsProvider.formatParams(input, false, new JSONObject());
				intent.putExtra(key,value);
			}
		}
		// Extras are not included in the log, only the four intent fields.
		final JSONObject logArgs = new JSONObject();
		try {
			logArgs.put("data", data);
			logArgs.put("action", action);
			logArgs.put("type", type);
			logArgs.put("component", component);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IIntentLauncher intentLauncher = ServiceLocator.getService(IIntentLauncher.class);  	
		intentLauncher.startActivityWithUnlock(getContext(), intent, isSecure(), new ICallback<Boolean, Exception>() {
			
			@Override
			public void callback(Boolean response) {
				logAction("externalAction", logArgs);
			}
			
			@Override
			public void error(Exception ex) {			
			}
		});
	}
}
