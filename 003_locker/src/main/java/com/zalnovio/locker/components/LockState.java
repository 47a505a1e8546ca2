package com.zalnovio.locker.components;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ILockState;

public class LockState implements ILockState {
	
	private TelephonyManager mTelephonyMgr;
	
	public LockState() {
		IContextProvider ctxProvider = ServiceLocator.getService(IContextProvider.class);
		mTelephonyMgr = (TelephonyManager)ctxProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE); 
	}

	public boolean inCall() {
		int state = mTelephonyMgr.getCallState(); 
		// Both ringing and an active call count as being in a call.
		return state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING;		
	}
	
	@Override
	public boolean shouldLock() {
		// The lock is not applied while a call is ringing or active.
		return !inCall(); 				
	}
	
}
