/*
 * Specialises the layout activity into the lock screen using layout type 1. An idle timeout is
 * reset on input, focus and resume, and cancelled on pause and dismiss unless the home-key blocker
 * holds focus. While visible (mIsShown is true from onResume to onPause) the activity registers
 * itself as the IKeyguard service and fires display, resume and pause events carrying the locker
 * manager. When the service launched the activity, Back only hides the theme menu and
 * dismiss(false) sends the task back instead of finishing.
 */
package com.zalnovio.locker.activities.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.zalnovio.locker.IKeyguard;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.activities.IActivity.SuperEvent;
import com.zalnovio.locker.activities.ILockerActivity;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IEventManager.Executor;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.events.IOnDisplayLockerListener;
import com.zalnovio.locker.manager.events.IOnFocusChangedListener;
import com.zalnovio.locker.manager.events.IOnPauseListener;
import com.zalnovio.locker.manager.events.IOnResumeListener;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;

public class LockerActivity extends LayoutActivity implements ILockerActivity, IKeyguard {

	private boolean mIsShown;
	private boolean  hasFailed;

	private PowerManager powerManager;
	private IHomeKeyBlocker mHomeKeyBlocker;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Gaining focus enables the home-key blocker.
		if (hasFocus)
		{
			// Only reset idle while the screen is on
			if (powerManager.isScreenOn())
				resetIdle();
			mHomeKeyBlocker.enable(base);
		}
		else if (!mHomeKeyBlocker.hasFocus())
		{
			cancelIdle();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Logger.d("LockerActivity: onUserLeaveHint");
		
		IScreenLocker locker = ServiceLocator.getService(IScreenLocker.class);
		// Leaving the activity triggers an unlock whose outcome is ignored, as both callbacks are
		// empty.
		locker.unlock(new ICallback<Boolean, Exception>() {
			
			@Override
			public void error(Exception error) {
			}
			
			@Override
			public void callback(Boolean value) {
				
			}
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.d("LockerActivity:onstop");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fetched after super.onCreate, so code reached from the parent's onCreate cannot use
		// powerManager or mHomeKeyBlocker.
		powerManager = (PowerManager) base.getSystemService(Context.POWER_SERVICE);
		mHomeKeyBlocker = ServiceLocator.getService(IHomeKeyBlocker.class);
		
		mEvents.addEvent(IOnFocusChangedListener.class, new IOnFocusChangedListener() {
			@Override
			public void onFocusChanged(Window window, boolean hasFocus) {
				// Only a focus loss while shown restarts the idle timer.
				if(!hasFocus && mIsShown) {
					Logger.log(LogLevel.DEBUG, "resetting idle after focus lost.");
					resetIdle();
				}
			}
		}, -1);
	}
	
	@Override
	public void onResume() {
		Logger.d("LockerActivity:onResume event fired");
		// Set before super.onResume so isShown() is already true for anything the parent's resume
		// handling reaches.
		mIsShown = true;
		super.onResume();
		
		if (powerManager.isScreenOn())
			resetIdle();
		
		// Registered each resume; onDestroy unregisters it.
		ServiceLocator.registerService(IKeyguard.class, this);
		
		// The display event fires only with the screen on.
		if (powerManager.isScreenOn())
			FireOnDisplayLocker();
		getEventsManager().fireEvent(IOnResumeListener.class, new Executor<IOnResumeListener>(){
			@Override
			public void Execute(IOnResumeListener event) {
				event.onResume(mLockerManager);
			}});
	}

	void FireOnDisplayLocker() {
		Logger.d("OnDisplayLocker event fired");
		ServiceLocator.getService(IEventManager.class).fireEvent(IOnDisplayLockerListener.class,
				new Executor<IOnDisplayLockerListener>(){
					@Override
					public void Execute(IOnDisplayLockerListener event) {
						event.OnDisplayLocker();
					}});
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause, mirroring onResume, so listeners see the activity as
		// hidden.
		mIsShown = false;
		super.onPause();
		getEventsManager().fireEvent(IOnPauseListener.class, new Executor<IOnPauseListener>() {
			@Override
			public void Execute(IOnPauseListener event) {
				event.onPause(mLockerManager);
			}});
		Logger.log(LogLevel.DEBUG, "cancel idle - pause");
		if (!mHomeKeyBlocker.hasFocus()) cancelIdle();
	}

	@Override
	public void onDestroy() {
		mIsShown = false;
		Logger.log(LogLevel.INFO, "LockerActivity:onDestroy");
		ServiceLocator.unregisterService(IKeyguard.class, this);
		ServiceLocator.getService(IEventManager.class).removeEvent(IOnThemeChangedListener.class, this);
		super.onDestroy();
	}

	protected void onBackKeyPressedInternal() {
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, SuperEvent baseEvent) {
		boolean handle = false;

		// The back key is consumed only for service launches; otherwise the parent decides.
		if (isServiceLaunch() && keyCode == KeyEvent.KEYCODE_BACK) {
			hideMenu();
			onBackKeyPressedInternal();
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event, baseEvent);
		}
		return handle;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev, SuperEvent baseEvent) {
		resetIdle();
		// The menu is hidden after dispatch so the touch that starts on it is delivered first.
		boolean ret = super.dispatchTouchEvent(ev, baseEvent);
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			hideMenu();
		return ret;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event, SuperEvent baseEvent) {
		// Starts true, so filtered keys and menu toggles are consumed; only the last branch takes
		// the parent's result.
		boolean handle = true;
		resetIdle();

		Logger.i("event:" + event);

		if(mScreenLocker.filterKeyEvent(event)) {
			Logger.i("key filtered out");
		}  else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (mLayout != null)
				mLayout.toggleMenuVisibility();
		} else {
			handle =  super.dispatchKeyEvent(event, baseEvent);
		}

		return handle;
	}
	@Override
	public void dismiss(boolean destroy) {
		Logger.log(LogLevel.DEBUG, "cancel idle - dismiss");
		cancelIdle();
		// dismiss(false) from a service launch keeps the activity alive in the background; a
		// destroying dismiss or a non-service launch finishes it.
		if (!destroy && isServiceLaunch())
			base.moveTaskToBack(true);
		else
			base.finish();
	}

	@Override
	public boolean show() {
		// Not implemented
		return false;
	}

	@Override
	public boolean isShown() {
		return mIsShown;
	}
	
	@Override
	protected int getDefaultLayoutType()
	{
		return 1;
	}
	@Override
	public void onDismiss() {
		dismiss(false);
	}
}
