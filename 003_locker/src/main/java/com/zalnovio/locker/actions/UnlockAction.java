package com.zalnovio.locker.actions;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.IdleTimerManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlocks the screen and, on success, logs an "unlock" event carrying the "secure" flag from the
 * args.
 */
public class UnlockAction extends ActionBase {
	
	private boolean mIsSecure;

	public boolean isSecure() {
		return mIsSecure;
	}

	@Override
	public void execute(Object ui, Object... args) {
		IdleTimerManager idleManager = ServiceLocator.getService(IdleTimerManager.class);
		// The idle timer is cancelled before unlocking so it cannot fire during the unlock.
		idleManager.cancel(getContext());
		final boolean sec = isSecure();
		doUnlock(new ICallback<Boolean,Exception>(){
			@Override
			public void callback(Boolean value) {
				
				// A null Boolean here would throw on unboxing; only true is logged.
				if(value) {
					JSONObject params = new JSONObject();
					try {
						params.put("secure", sec);
					} catch (JSONException e) {
						Logger.log(LogLevel.ERROR, e.getMessage());
					}
					logAction("unlock", params);
				}
			}

			@Override
			public void error(Exception exception) {
				
			}
		});
	}
	
	/**
	 * Subclasses can override this to change how the unlock is carried out while keeping the
	 * logging.
	 */
	protected void doUnlock(ICallback<Boolean,Exception> callback)
	{
		IScreenLocker locker = ServiceLocator.getService(IScreenLocker.class);
		locker.unlock(callback);
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		// A missing "secure" arg reads as false.
		mIsSecure = getArgs().optBoolean("secure");
	}

}
