package com.zalnovio.locker.manager.locker;

import android.app.KeyguardManager;
import android.content.Context;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.components.ICallback;

/**
 * Provides an interface to handle the operations related to the device lock
 */
public class ManagedKeyguard
{   
    public interface LaunchOnKeyguardExit {
		public void onKeyguardExit(boolean success);
	}
    private static final String TAG = "lock";
    public static KeyguardManager myKM = null;
    private static KeyguardManager.KeyguardLock myKL = null;
    static volatile boolean isDisabled;

    /**
     * Must be called before disableKeyguard or exitKeyguardSecurely, which use myKM without a null
     * check.
     */
    public static synchronized void initialize(Context context)
    {
        if (myKM == null)
        {
            myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    /**
     * Removes the device lock
     */
    public static synchronized void disableKeyguard()
    {
        // Releases any previous lock first so that at most one KeyguardLock is held. The timestamp
        // gives each lock a distinct tag.
        if (myKL != null)
        {
            myKL.reenableKeyguard();
            myKL = null;
        }
        myKL = myKM.newKeyguardLock(TAG+ System.currentTimeMillis());
        myKL.disableKeyguard();
        isDisabled = true;
    }

    /**
     * Checks if device lock is active
     */
    public static synchronized boolean inKeyguardRestrictedInputMode()
    {
        return myKM != null ? myKM.inKeyguardRestrictedInputMode() : false; 
    }
    
    /**
     * Restores the device lock
     */
    public static synchronized void reenableKeyguard()
    {
        // A no-op when no lock is held, so repeated calls are harmless.
        if (myKM != null && myKL != null)
        {
        	myKL.reenableKeyguard();
        	myKL = null;
            isDisabled = false;
        }
    }

    /**
     * Exit from the device lock
     */
    public static synchronized void exitKeyguardSecurely(final ICallback<Boolean, Exception> callback)
    {
        final int[] counter = {0};
        myKM.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
            public void onKeyguardExitResult(boolean success) {
                if (success) {
                    reenableKeyguard();
                    callback.callback(success);
                } else {
                	// On failure, keyguard re-enabling is requested first, then this thread polls
                	// every 200 ms until the keyguard leaves restricted mode or disableKeyguard
                	// runs again. The callback then reports whether the device ended up unlocked.
                	reenableKeyguard();
                	
                	// This loop blocks whichever thread delivers the result for as long as the
                	// keyguard stays up. An interrupt is only logged, and the loop continues.
                	while (inKeyguardRestrictedInputMode() && !isDisabled) {
                		try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							Logger.log(Logger.LogLevel.ERROR, e);
						}
                	}
                	
                	callback.callback(!inKeyguardRestrictedInputMode());
                }
            }
        });
    }

}
