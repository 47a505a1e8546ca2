package com.zalnovio.locker.activities.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.activities.IActivity;
import com.zalnovio.locker.activities.IContextActivity;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IHomeKeyBlocker;
import com.zalnovio.locker.manager.IIntentLauncher;
import com.zalnovio.locker.manager.IScreenLocker;
import com.zalnovio.locker.manager.IStatusBarManager;
import com.zalnovio.locker.manager.IdleTimerManager;
import com.zalnovio.locker.manager.events.IOnActivityResultListener;
import com.zalnovio.locker.manager.events.IOnContextChangeListener;

/**
 * Wraps a host Activity given via attach(); attach must run before onCreate or any method that
 * uses base.
 */
public  abstract class BaseActivity implements IActivity, IContextProvider, IContextActivity  {
	protected Activity base;

	public static final String EXTRA_SERVICE_LAUNCH = "serviceLaunch";
	/**
	 * Equals WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED (0x01000000), kept as a literal.
	 */
	public static final int FLAG_HARDWARE_ACCELERATED = 16777216;

	protected IEventManager mEvents;
	protected IHomeKeyBlocker mHomeKeyBlocker;
	protected IScreenLocker mScreenLocker;
	private IdleTimerManager idleTimer;
	
	private boolean mIsServiceLaunch ;
	
	/**
	 * Keyguard behaviour, such as blocking the home key, applies only when the activity was
	 * launched by the service.
	 */
	protected boolean asKeyguard() 
	{
		return isServiceLaunch();
	}

	protected View mMainLayout;
	public View getRootLayout()
	{
		return this.mMainLayout;
	}

	protected void setAsContext() 
	{
		// This activity becomes the app-wide context provider, and listeners are told the context
		// changed; this runs again in onResume so the latest resumed activity wins.
		ServiceLocator.registerService(IContextProvider.class,this);
		mEvents.fireEvent(IOnContextChangeListener.class, new IEventManager.Executor<IOnContextChangeListener>() {

			@Override
			public void Execute(IOnContextChangeListener event) {
				event.onContextChanged(base);
			}
		});
		if (mHomeKeyBlocker == null) {
			mHomeKeyBlocker = ServiceLocator.getService(IHomeKeyBlocker.class);
		}
		
		// Paired with disable() in onPause; both use asKeyguard(), so enable and disable stay
		// balanced.
		if (asKeyguard()) {
			mHomeKeyBlocker.enable(base);
		}	
		if (base.getWindow().isActive())
			base.getWindow().takeKeyEvents(true);
	}
	
	
	protected void resetIdle() {
		// idleTimer is only set at the end of onCreate, so calls before that do nothing.
		if (isServiceLaunch()
				&& idleTimer != null) {
			idleTimer.start(base);
		}
	}
	

	@Override
	public final boolean isServiceLaunch() {
		return mIsServiceLaunch;
	}

	@Override
	public void hideMenu() {
		
	}
	

	public void  dismiss(boolean destroy)
	{	}

	@Override
	public Context getContext() {
		return base;
	}
	
	protected void cancelIdle() {
			if (isServiceLaunch()
				&& idleTimer != null) {
				idleTimer.cancel(base);
			}	
	}

	protected IEventManager getEventsManager() {
		return mEvents;
	}


	public void attach(Activity activity) {
		base = activity;
	}


	public void onCreate(Bundle savedInstanceState) {

		
		// Read first because asKeyguard(), used in setAsContext(), depends on it.
		mIsServiceLaunch = base.getIntent().getBooleanExtra(EXTRA_SERVICE_LAUNCH, false);
		mEvents = ServiceLocator.getService(IEventManager.class);
		mScreenLocker = ServiceLocator.getService(IScreenLocker.class);
		// Must follow the mEvents lookup, which setAsContext uses.
		setAsContext();
		base.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		base.getWindow().addFlags(FLAG_HARDWARE_ACCELERATED);
				
		// The screen locker is initialised after the window flags are set.
		mScreenLocker.init(base);
		
		idleTimer = ServiceLocator.getService(IdleTimerManager.class);
	}
	
	public void onAttachedToWindow()
	{}

	/**
	 * The reused activity takes the new launch's intent.
	 */
	public void onNewIntent(Intent intent) {
		base.setIntent(intent);
		mIsServiceLaunch = intent.getBooleanExtra(EXTRA_SERVICE_LAUNCH, false);
	}
	
	
	public void onPause() {
		View vw = base.getWindow().getCurrentFocus();
		if ( vw != null )
			vw.clearFocus();
		
		if (asKeyguard()) {
			mHomeKeyBlocker.disable();
		}
		
		hideMenu();
	}
	

	public void onResume() {
		setAsContext();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Collapses the status bar on any focus change while a secure lock is active.
		if ( ServiceLocator.getService(IScreenLocker.class).isSecure()
				&&
				ServiceLocator.getService(IScreenLocker.class).isLocked()
			){
			ServiceLocator.getService(IStatusBarManager.class).collapse();
		}				
	}
	
	public boolean dispatchKeyEvent(KeyEvent event, SuperEvent baseEvent) 
	{
		 return baseEvent.run();
	}


	public boolean dispatchTouchEvent(MotionEvent event, SuperEvent baseEvent) 
	{
		return baseEvent.run();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event, SuperEvent baseEvent) {
		return baseEvent.run();
	}


	
	public void onDestroy() 
	{
	
	}
	
	public void startActivity(Intent intent) {
		IIntentLauncher launcher = ServiceLocator.getService(IIntentLauncher.class);
		// Activities started from here never require a secure unlock and pass no callback.
		launcher.startActivityWithUnlock(base, intent, false, null);
	}
	
	/**
	 * The proxy activity starts the request itself; its result comes back through onActivityResult.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
	}

	public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		Logger.log(Logger.LogLevel.INFO,
				"Activity result for request " + requestCode);
		try {
			mEvents.fireEvent(IOnActivityResultListener.class, new IEventManager.Executor<IOnActivityResultListener>() {

				@Override
				public void Execute(IOnActivityResultListener event) {
					event.onActivityResult(requestCode, resultCode, data);	
				}
			});
		}
		catch(Exception e)
		{
			Logger.e(e);
		}
	}
	
	
	public Intent registerReceiver(final BroadcastReceiver receiver,final IntentFilter filter) {
		// Uses the application context, so registration is not tied to this activity; callers must
		// unregister themselves.
		return base.getApplicationContext().registerReceiver(receiver, filter);
	}
	
	public Intent registerReceiver(final BroadcastReceiver receiver,final IntentFilter filter,String broadcastPermission,final Handler scheduler){
		return base.getApplicationContext().registerReceiver(receiver, filter, broadcastPermission, scheduler);
	}
	
	public void unregisterReceiver(BroadcastReceiver receiver)
	{
		base.getApplicationContext().unregisterReceiver(receiver);
		
	}
	

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Kept so getRootLayout returns the view last set as content.
		this.mMainLayout = view;
		base.setContentView(view, params);
		
	}
	
	public void setContentView(View view) {
		this.mMainLayout = view;
		base.setContentView(view);
		
	}

}
