/*
 * Reopens a recent task, whose RecentTaskInfo arrives as the first param, through the intent
 * launcher with an unlock. It first tries the task's original intent and falls back to the task's
 * base intent if none can be built or the launch reports an error. Each successful launch is
 * logged with the package or action from getLogArgs. mPackageMgr is refreshed on each execute
 * because getOrigIntent needs it.
 */
package com.zalnovio.locker.actions;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IIntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchRecentTaskAction extends UnlockAction {
	private PackageManager mPackageMgr;

	@Override
	public void execute(Object caller, Object... params) {
		mPackageMgr = getContext().getPackageManager();
		
		final RecentTaskInfo taskInfo = (RecentTaskInfo)params[0];
		final Intent origIntent = getOrigIntent(taskInfo);
		IIntentLauncher intentLauncher = ServiceLocator.getService(IIntentLauncher.class);
		if (origIntent != null)
			intentLauncher.startActivityWithUnlock(getContext(), origIntent, isSecure(), new ICallback<Boolean, Exception>() {
				@Override
				public void callback(Boolean response) {
					// On success, the intent that was actually started is logged.
					logAction("externalAction", getLogArgs(origIntent));
				}
				
				@Override
				public void error(Exception ex) {	
					// Fallback path; getBaseIntent is only computed once the first launch has
					// failed.
					final Intent baseIntent = getBaseIntent(taskInfo);
					launchIntent(baseIntent);
				}
			});
		else
			launchIntent(getBaseIntent(taskInfo));
	}
	
	private JSONObject getLogArgs(Intent intent) {
		JSONObject logArgs = new JSONObject();
		try {
			// The package name is preferred, then the action; if neither is set, an empty object
			// is logged.
			if (intent.getComponent() != null)
				logArgs.put("activity", intent.getComponent().getPackageName());
			else if (intent.getAction() != null)
				logArgs.put("activity", intent.getAction());
		} catch (JSONException e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		}
		return logArgs;
	}

	private void launchIntent(final Intent intent) {
		IIntentLauncher intentLauncher = ServiceLocator.getService(IIntentLauncher.class);	
		// A task without a base intent produces no launch and no log.
		if (intent != null)
			intentLauncher.startActivityWithUnlock(getContext(), intent, isSecure(), new ICallback<Boolean, Exception>() {
				@Override
				public void callback(Boolean response) {
					logAction("externalAction", getLogArgs(intent));
				}
				
				@Override
				public void error(Exception ex) {			
				}
			});
	}

	private Intent getBaseIntent(RecentTaskInfo taskInfo) {
		Intent intent;
		if(taskInfo.baseIntent == null){
			intent = null;
		}
		else {
			// The task's own intent object is changed in place rather than copied. When
			// origActivity is null, this is the same object that was tried first.
			intent = taskInfo.baseIntent;
			// Data and type are dropped so the intent reopens the task's activity without
			// replaying what it was first given.
			intent.setDataAndType(null,null);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		}
		return intent;
	}

	private Intent getOrigIntent(RecentTaskInfo taskInfo) {
		Intent intent;
		// With no original activity recorded, the base intent is used as it is, without the
		// history flag.
		if (taskInfo.origActivity == null){
			intent = taskInfo.baseIntent;
		}
		else {
			// Can be null when the package has no launch intent; execute then goes straight to the
			// base intent.
			intent = mPackageMgr.getLaunchIntentForPackage(taskInfo.origActivity.getPackageName());
			if (intent != null)
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		}
		return intent;
	}

}
