package com.zalnovio.locker.manager.locker;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
                	// On failure, keyguard re-enabling is requested first, then the main thread
                	// checks every 200 ms, without blocking, until the keyguard leaves restricted
                	// mode or disableKeyguard runs again. The callback then reports whether the
                	// device ended up unlocked.
                	reenableKeyguard();
                	
                	final Handler handler = new Handler(Looper.getMainLooper());
                	handler.post(new Runnable() {
                		public void run() {
                			if (inKeyguardRestrictedInputMode() && !isDisabled) {
                				handler.postDelayed(this, 200);
                			} else {
                				callback.callback(!inKeyguardRestrictedInputMode());
                			}
                		}
                	});
                }
            }
        });
    }

}
