/*
 * Launches the app behind a search suggestion through the intent launcher, with an unlock. The
 * caller must be the AppSuggestionItem that was tapped, and its intent is used unchanged. Neither
 * callback does anything, so this action logs nothing.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.ui.search.apps.AppSuggestionItem;

public class LaunchAppAction extends UnlockAction {
	private PackageManager mPackageMgr;

	@Override
	public void execute(final Object caller, Object... params) {
		mPackageMgr = getContext().getPackageManager();

		// The app comes from caller, not params; any other caller type fails this cast.
		AppSuggestionItem appInfo = (AppSuggestionItem)caller;
		Intent origIntent = appInfo.getIntent();
		IIntentLauncher intentLauncher = ServiceLocator.getService(IIntentLauncher.class);
		intentLauncher.startActivityWithUnlock(getContext(), origIntent, isSecure(), new ICallback<Boolean, Exception>() {
			@Override
			public void callback(Boolean response) {
			}

			@Override
			public void error(Exception ex) {

			}
		});

	}

}
