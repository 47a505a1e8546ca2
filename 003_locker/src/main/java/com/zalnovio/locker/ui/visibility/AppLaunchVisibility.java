/*
 * Hides a registered view when the current context is an activity launched from a service, and
 * shows it otherwise; unregistering does nothing.
 */
package com.zalnovio.locker.ui.visibility;

import android.view.View;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.activities.IContextActivity;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.IVisibilityProvider;

public class AppLaunchVisibility extends Initializable implements IVisibilityProvider  {
	
	@Override
	public void registerView(View view) {
		IContextProvider context = ServiceLocator.<IContextProvider>getService(IContextProvider.class);
		// If the context provider is not an IContextActivity, the view's visibility is left as it
		// was.
		if(context instanceof IContextActivity) {
			view.setVisibility(((IContextActivity)context).isServiceLaunch() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void unregisterView(View view) {
		
	}
	
}
