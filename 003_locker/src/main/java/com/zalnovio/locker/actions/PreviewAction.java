/*
 * Shows a hint toast about how to open settings, then shows the lock screen.
 */
package com.zalnovio.locker.actions;

import android.widget.Toast;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IScreenLocker;

public class PreviewAction extends ActionBase{
	@Override
	public void execute(Object caller, Object... params) {
		IContextProvider contextProvider = ServiceLocator.getService(IContextProvider.class);
		Toast.makeText(contextProvider.getContext(), "To open Settings, tap Menu >> Settings", Toast.LENGTH_LONG ).show();
		IScreenLocker screenLocker = ServiceLocator.getService(IScreenLocker.class);
		screenLocker.showLock();
	}
}
