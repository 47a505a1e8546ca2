package com.zalnovio.locker;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IQlStateManager;
import com.zalnovio.locker.services.QLException;

import java.util.HashSet;

public class QlStateManager implements IQlStateManager{
		
		private static volatile QLState state=QLState.STATE_INITIALIZING;
		
		private static HashSet<ICallback<QLState,QLException>> readyCallbacks=new HashSet<ICallback<QLState,QLException>>();
		
		private static final Object initLocker = new Object();
		
		public static void registerReadyCallback(ICallback<QLState,QLException> callback)
		{
			synchronized (initLocker) {
				if(state==QLState.STATE_INITIALIZING){
					Logger.d("QlLifecycle: registerReadyCallback: service initializing, saving callback for later");
					readyCallbacks.add(callback);
					return;
				}
			}
			Logger.d("QlLifecycle: registerReadyCallback: service already up, callback called immediately");
			notifyReadyCallback(callback);
		}
		
		private static void notifyReadyCallback(ICallback<QLState,QLException> callback)
		{
			Logger.d("QlLifecycle: notifyReadyCallback: state is: "+state);
			if(state.mCode > QLState.STATE_INITIALIZING.mCode)
			{
				callback.callback(state);
			}
			else
			{
				callback.error(new QLException(state));
			}
		}
		
		@Override
		public void setState(QLState state)
		{
			Logger.d("QlLifecycle: OnReady- changing state to "+state);
			QlStateManager.state=state;
			//fire callbacks, if any
			synchronized(initLocker)
			{
				for(ICallback<QLState,QLException> callback : readyCallbacks)
					notifyReadyCallback(callback);
				readyCallbacks.clear();
			}
		}
}
