package com.zalnovio.locker.activities.impl;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.activities.IHomeActivitySymbiont;

/**
 * The program as the Home app: while the lock shows, Home brings the lock back; otherwise Home is
 * handed on to the phone's other launcher. Either way the activity closes.
 */
public class HomeActivity extends BaseActivity implements IHomeActivitySymbiont {

	@Override
	public void setInitialized() {
		if (mScreenLocker.isLocked()) {
			Logger.d("HomeHelper: locked, showing the lock again");
			mScreenLocker.showLock();
		} else {
			Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			for (ResolveInfo info : base.getPackageManager().queryIntentActivities(home, 0)) {
				if (!info.activityInfo.packageName.equals(base.getPackageName())) {
					home.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					startActivity(home);
					break;
				}
			}
		}
		base.finish();
	}

	public void onStop() {
	}

	public void onUserLeaveHint() {
	}
}
