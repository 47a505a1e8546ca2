/*
 * Keeps a recurring service run alive only while the enabled flag is on. start launches a run
 * through the supplied callback and subscribes to enabled-change events. An enable asks the
 * callback for a new executor token when none is held, and a disable stops the held token through
 * the service executor and clears it. Every read and write of the token happens under one lock, so
 * only one token is held at a time.
 */
package com.zalnovio.locker.components.services;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IServiceExecutor;
import com.zalnovio.locker.manager.IServiceExecutorTokenCallback;
import com.zalnovio.locker.manager.events.IOnEnabledChangedListener;

import java.util.UUID;

public class PerformOnlyWhenQlEnabled implements  IOnEnabledChangedListener
{
	private final Object locker = new Object();
	private UUID executorToken = null;
	private IServiceExecutorTokenCallback callback = null;
	private IServiceExecutor serviceExecutor = ServiceLocator.getService(IServiceExecutor.class);

	public PerformOnlyWhenQlEnabled(IServiceExecutorTokenCallback cb) {
		this.callback = cb;
	}

	public void start(){
		scheduleRecurringService();
		ServiceLocator.<IEventManager>getService(IEventManager.class).addEvent(IOnEnabledChangedListener.class, this, -1);
	}

	private void scheduleRecurringService(){
		synchronized(locker)
		{
	 		if(executorToken == null){
	 			Logger.d("Performer, invoking callback");
	 			executorToken = callback.serviceExecutorCallback();
	 		}
		}
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		if(enabled){
			scheduleRecurringService();
		}else{
			synchronized(locker)
			{
				if(executorToken != null){
					Logger.d("Performer, doing stopService");
					serviceExecutor.stopService(executorToken);
					// Cleared so the next enable launches a fresh run.
					executorToken = null;
					IContextProvider con = com.zalnovio.locker.ServiceLocator.getService(IContextProvider.class);
					Logger.d(con.getContext().getPackageName() + " ensureLatestInfo service executor stopped");
				}
			}
		}
	}
}
