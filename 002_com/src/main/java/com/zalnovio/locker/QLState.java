package com.zalnovio.locker;

public enum QLState {
	
	STATE_ERR_NO_THEME(-1),
	STATE_INITIALIZING(0),
	STATE_READY_ENABLED(1),
	STATE_READY_DISABLED(2),
	STATE_READY_USER_PREFERENCE_UNSET(3);
	
	public int mCode;
	
	QLState(int code){
		mCode = code;
	}
}
