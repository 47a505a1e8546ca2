package com.zalnovio.locker.components;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;

import java.util.HashSet;

/**
 * Loads once and tells registered callbacks the result when the load completes.
 */
public abstract class LazyLoader implements ILazyLoader {

	ReadyState mReadyState = ReadyState.Loading;
	Exception loadException = null;
	final HashSet<ICallback<Boolean, Exception>> callbacks = new HashSet<ICallback<Boolean, Exception>>();	
	private final Object locker = new Object();
	protected abstract void lazyLoad();
	
	public void init() {
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				lazyLoad();
			}
		});				
		loadThread.setPriority(Thread.NORM_PRIORITY);
		// run() rather than start(), so lazyLoad runs on the calling thread and init returns only
		// when it is done.
		loadThread.run();
	}	

	protected void ensureValidState() throws InvalidStateException {
		switch(getReadyState()) {
		case Error:
			throw new InvalidStateException("Object is in exception state", loadException);
		case Loading:
			throw new InvalidStateException("Object is loading");
		}
	}	
	
	protected void setLoadComplete(Exception e) {
		synchronized(locker) {
			// Once Ready, later completions are ignored; a completion after Error can still change
			// the state.
			if (mReadyState == ReadyState.Ready) // already set
				return;
			this.loadException = e;
			if (e != null)
				Logger.log(LogLevel.ERROR, e);
			mReadyState = e == null ? ReadyState.Ready : ReadyState.Error;					
			for (ICallback<Boolean, Exception> callback: callbacks) {
				try {
					if (e != null) {
						callback.error(e);	
						// On failure callbacks get error first, then callback(false).
						callback.callback(false);
					} else {
						callback.callback(true);					
					}
				} catch (Exception ex) {
					Logger.log(LogLevel.ERROR, ex.toString());
				}
			}
		}
	}
	
	@Override
	public ReadyState getReadyState() {
		return mReadyState;
	}

	@Override
	public void registerReadyCallback(ICallback<Boolean, Exception> callback) {
		synchronized(locker) {
			// While loading, the callback waits in the set; otherwise it is answered right away on
			// the caller's thread.
			if (getReadyState() == ReadyState.Loading)
				callbacks.add(callback);
			else {
				if (loadException != null) {							
					callback.error(loadException);
					callback.callback(false);					
				} else {
					callback.callback(true);										
				}
			}
		}
	}

	
}
