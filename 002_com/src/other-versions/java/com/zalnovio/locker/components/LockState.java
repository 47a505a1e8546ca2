package com.zalnovio.locker.components;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.ILockState;
import com.zalnovio.locker.manager.IScreenLocker;

public class LockState implements ILockState {
	
	private IScreenLocker screenLocker;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    
	/**
	 * IContextProvider and IScreenLocker must be registered before construction.
	 */
	public LockState(){
		Context context = ((IContextProvider) ServiceLocator
				.getService(IContextProvider.class)).getContext();

		telephonyManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		screenLocker = (IScreenLocker) ServiceLocator.getService(IScreenLocker.class);
	 }
	
	// This method is responsible for determining if the phone is currently in a call
    public boolean inCall(){
    	int callState = telephonyManager.getCallState();
    	// Ringing and off-hook both count as in a call. Only idle does not.
    	return (callState == TelephonyManager.CALL_STATE_RINGING ||
    			callState == TelephonyManager.CALL_STATE_OFFHOOK);
    }
	
    // This method is responsible for determining if the music player is currently active
    public boolean inMusicPlayer(){	
    	return audioManager.isMusicActive();
	}
  
    /**
     * Returns false only while a call rings or is active. Nothing else is checked here.
     */
    @Override
	public boolean shouldLock(){
	
    	boolean intervene = false;
    	
    	// Conditions for not locking
    	if(inCall())
	    	return intervene;
	    	
	    return !intervene;
	}
}
