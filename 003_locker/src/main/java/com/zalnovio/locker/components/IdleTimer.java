package com.zalnovio.locker.components;

import android.content.Context;
import android.os.Handler;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.manager.IdleTimerManager;

/**
 * Dims the screen after a stretch of inactivity; does nothing while disabled.
 */
public class IdleTimer implements IdleTimerManager {

	private ScreenDimmer mDimmer;
	private Handler mDimmerHandler;	
	/**
	 * Delay in milliseconds before dimming; 60000 is one minute.
	 */
	long mDefaultTimeout = 60000;
	boolean mIsEnabled;
	private static final String ACTION_NAME = IdleTimerManager.class.getName() + ".IDLE_TIMEOUT";

	@Override
	public void start(Context context) {
		if (mIsEnabled) {
			// initialize dimmer
			if (mDimmer == null) {
				mDimmer = new ScreenDimmer(context);
			}

			if (mDimmerHandler == null) {
				mDimmerHandler = new Handler();
			}
			// Removes any pending run first, so each start restarts the countdown and no more than
			// one dim is pending.
			cancel(context);
			Logger.d("setting idle time in %d", mDefaultTimeout);
			mDimmerHandler.postDelayed(mDimmerRunnable, mDefaultTimeout);
		}
	}

	@Override
	public void cancel(Context context) {
		if (mIsEnabled) {
			if (mDimmerHandler != null) {
				mDimmerHandler.removeCallbacks(mDimmerRunnable);
			}
			if (mDimmer != null) {
				mDimmer.cancel();
			}
			Logger.d("canceled idle time");
		}
	}

	@Override
	public long getDefaultTimeout() {		
		return mDefaultTimeout;
	}

	@Override
	public void setDefaultTimeout(long value) {
		mDefaultTimeout = value;		
	}
	

	@Override
	public void setEnabled(Context context, boolean enabled) {
		Logger.d("Enabled = " + enabled);
		if (!enabled) {
			// Cancel runs before the flag is cleared because cancel does nothing once disabled.
			cancel(context);
		}
		mIsEnabled = enabled;
	}


	private Runnable mDimmerRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.d("idle timer called");
			// Never dims while the mode is DEV.
			if (!mDimmer.isDimming() && Constants.MODE != Constants.Mode.DEV) {
				mDimmer.dim();
			} 
		}
	};


}
