/*
 * Base for unlocking actions. Its execute hands the screen locker an UnlockCallback built from
 * this action and its secure flag. Subclasses that launch intents override execute and pass
 * isSecure() to the intent launcher instead.
 */
package com.zalnovio.locker.actions;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IScreenLocker;

//Unlock action allows unlocking of the device
public class UnlockAction extends ActionBase {

	private boolean secure;
	
	public UnlockAction() {
		
	}

	public boolean isSecure() {
		return secure;
	}
	
	@Override
	public void execute(Object sender, Object... args) {
		final boolean securityEnabled=isSecure();
		doUnlock(new UnlockCallback(this, securityEnabled));
	}

	protected void doUnlock(ICallback callback) {
		IScreenLocker screenLocker=(IScreenLocker) ServiceLocator.getService(IScreenLocker.class);
		screenLocker.unlock(callback);
	}
	
	/**
	 * Asks the screen locker itself, unlike isSecure, which returns the secure argument read at
	 * init, or false when it is absent.
	 */
	protected boolean isSecurityEnabled() {
		return ((IScreenLocker) ServiceLocator.getService(IScreenLocker.class)).isSecure();
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		secure=getArgs().optBoolean("secure");
	}
	
	

}
