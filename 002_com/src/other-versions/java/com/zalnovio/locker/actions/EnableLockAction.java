/*
 * Turns the screen locker on or off according to a Boolean first argument.
 */
package com.zalnovio.locker.actions;

import android.content.Intent;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.services.LockerService;

public class EnableLockAction extends ActionBase {

	@Override
	public void execute(Object sender, Object... args) {
		
		IScreenLocker screenLocker=(IScreenLocker) ServiceLocator.getService(IScreenLocker.class);
		// Unboxing requires args[0] to be a non-null Boolean; when it is true, LockerService is
		// started before the locker is activated.
		boolean active=(Boolean) args[0];
		if (active) {
			Intent intent=new Intent(getContext(),LockerService.class);	
			getContext().startService(intent);
			screenLocker.activate();
		} else {
			screenLocker.deactivate();
		}
		
	}

}
