/*
 * Starts the launcher activity of the installed package named by the first argument. It hands the
 * intent to the intent launcher's unlock path with this action's secure flag and a callback that
 * receives the package name under the key activity.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivityAction extends UnlockAction {

	public LaunchActivityAction() {
	}
	
	@Override
	public void execute(Object sender, Object... args) {
		// args[0] is a package name; getLaunchIntentForPackage returns null when that package has
		// no launcher activity, so the action then does nothing.
		Intent intent=getContext().getPackageManager().getLaunchIntentForPackage(args[0].toString());
		if (intent == null) {
			return;
		}
		// setFlags replaces every flag the launch intent came with, so only
		// FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY remains set.
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		JSONObject logArgs = new JSONObject();
		try {
			logArgs.put("activity", args[0].toString());
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		IIntentLauncher intentLauncher=ServiceLocator.getService(IIntentLauncher.class);
		intentLauncher.startActivityWithUnlock(getContext(), intent,isSecure(), new LaunchActivityCallback(this, logArgs));
		
	}
	

}
