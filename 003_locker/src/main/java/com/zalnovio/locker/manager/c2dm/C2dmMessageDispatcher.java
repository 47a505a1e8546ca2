package com.zalnovio.locker.manager.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.IEventManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class C2dmMessageDispatcher extends LazyLoader implements IC2dmMessageDispatcher
{
	C2dmRegistrationReceiver c2dmRegistrationReceiver;
	C2dmContentReceiver c2dmContentReceiver;
	private final String c2dmAccountId = "push-sender@mail.example";
	private final String C2DM_PRIVATE_PERMISSION = "com.google.android.c2dm.permission.SEND";
	Context mContext;
	
	private class C2dmRegistrationReceiver extends BroadcastReceiver
	{		
		private final String EXTRA_REGISTRATION_ID = "registration_id" ;
		private final String EXTRA_UNREGISTERED = "unregistered" ;
		private final String EXTRA_ERROR = "error" ;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(C2dmHelper.C2DM_INCOMING_REGISTRATION_INTENT))
			{				
				final String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID) ;
				final String error = intent.getStringExtra(EXTRA_ERROR) ;
				Logger.d("C2DM received registration reply : registrationId = " + registrationId + ", error = " + error ) ;

				if(error != null)
				{
					deleteRegistrationId(context) ;
					ServiceLocator.getService( IEventManager.class ).fireEvent( IC2dmDeviceRegistrationIdChanged.class,
							new IEventManager.Executor<IC2dmDeviceRegistrationIdChanged>() {

								@Override
								public void Execute(IC2dmDeviceRegistrationIdChanged listener) {
									listener.onRegistrationError(error) ;
								}
					} );
					return;
				}

				if(intent.getStringExtra(EXTRA_UNREGISTERED) != null)
				{
					deleteRegistrationId(context);		
					ServiceLocator.getService( IEventManager.class ).fireEvent( IC2dmDeviceRegistrationIdChanged.class,
							new IEventManager.Executor<IC2dmDeviceRegistrationIdChanged>() {

								@Override
								public void Execute(IC2dmDeviceRegistrationIdChanged listener) {
									listener.onUnregistered() ;
								}
					} );
					return;
				}

				if(registrationId != null)
				{	
					saveRegistrationId(context, registrationId) ;
					ServiceLocator.getService( IEventManager.class ).fireEvent( IC2dmDeviceRegistrationIdChanged.class,
							new IEventManager.Executor<IC2dmDeviceRegistrationIdChanged>() {

								@Override
								public void Execute(IC2dmDeviceRegistrationIdChanged listener) {
									listener.onRegistrationIdChanged(registrationId) ;
								}
					} );
					return;
				}
			}
		}
		

		/**
		 * Saves the registration id to the application's shared preferences
		 * @param context The application context
		 * @param registrationId The registration id received from the c2dm service
		 */
		private void saveRegistrationId(Context context, String registrationId) 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(C2dmHelper.PREF_C2DM_AUTH, registrationId);
			edit.commit();			
		}
		
		/**
		 * Removes the previously stored registration id from the application's shared preferences
		 * @param context The application context
		 */
		public void deleteRegistrationId(Context context) 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.contains(C2dmHelper.PREF_C2DM_AUTH)) 
			{
				SharedPreferences.Editor edit = prefs.edit();
				edit.remove(C2dmHelper.PREF_C2DM_AUTH);
				edit.commit();
			}
		}
		
	}
	
	private class C2dmContentReceiver extends BroadcastReceiver
	{
		private final String EXTRA_SUBSYSTEM_ID = "subsystemId" ;
		private final String EXTRA_PAYLOAD = "payload" ;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(C2dmHelper.C2DM_INCOMING_RECEIVE_INTENT)) 
			{
	            final String subsystemId = intent.getStringExtra(EXTRA_SUBSYSTEM_ID);
	            Logger.d("C2DM Received message: eventID = " + subsystemId);
	            String payload = intent.getStringExtra(EXTRA_PAYLOAD);
	            try
				{
	            	JSONObject json = new JSONObject(payload);	            	
					C2dmMessageDispatcher.dispatchMessage(subsystemId, json);
				}
				catch (JSONException e)
				{
					Logger.log(Logger.LogLevel.ERROR, e);
				}	            
			}
		}
	}
	
	public void initC2dm()
	{	
		IContextProvider contextProvider = ServiceLocator.getService( IContextProvider.class );
		mContext = contextProvider.getContext() ;
		String category = mContext.getPackageName();
		
		IntentFilter intentFilterRegistration = new IntentFilter();
		intentFilterRegistration.addAction(C2dmHelper.C2DM_INCOMING_REGISTRATION_INTENT);
		intentFilterRegistration.addCategory(category);
		c2dmRegistrationReceiver = new C2dmRegistrationReceiver();
		mContext.registerReceiver(c2dmRegistrationReceiver, intentFilterRegistration, C2DM_PRIVATE_PERMISSION, null);
		
		IntentFilter intentFilterContent = new IntentFilter();
		intentFilterContent.addAction(C2dmHelper.C2DM_INCOMING_RECEIVE_INTENT);
		intentFilterContent.addCategory(category);		
		c2dmContentReceiver = new C2dmContentReceiver();
		mContext.registerReceiver(c2dmContentReceiver, intentFilterContent, C2DM_PRIVATE_PERMISSION, null);
		
		C2dmHelper.registerOnDevice(mContext, c2dmAccountId);
	}
	
	public String getC2dmDeviceRegistrationId()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getString(C2dmHelper.PREF_C2DM_AUTH, null);
	}
	
	@Override
	public void stop()
	{
		C2dmHelper.unregisterOnDevice(mContext);
		mContext.unregisterReceiver(c2dmContentReceiver);
		mContext.unregisterReceiver(c2dmRegistrationReceiver);	
	}
	
	static HashMap<String, List<WeakReference<IC2dmObserver>>> observers = new HashMap<String, List<WeakReference<IC2dmObserver>>>();
	
	@Override
	public void addObserver( String actionId, IC2dmObserver observer )
	{
		if (observer != null)
		{
			synchronized( observers )
			{
				List<WeakReference<IC2dmObserver>> observersForSpecificAction = observers.get( actionId );
				if (observersForSpecificAction == null)
				{
					observersForSpecificAction = new ArrayList<WeakReference<IC2dmObserver>>();
					observers.put( actionId, observersForSpecificAction );
				}
				observersForSpecificAction.add(new WeakReference<IC2dmObserver>( observer ));
			}
		}
	}
	
	@Override
	public void removeObserver( String actionId, IC2dmObserver observer )
	{
		if (observer != null)
		{
			synchronized( observers )
			{
				List<WeakReference<IC2dmObserver>> observersForSpecificAction = observers.get( actionId );
				if( observersForSpecificAction != null)
				{
					for( WeakReference<IC2dmObserver> wr : observersForSpecificAction)
					{
						if(wr.get() == observer)
						{
							observersForSpecificAction.remove( wr );
							break;
						}
					}
				}
			}
		}
	}
	
	public static void dispatchMessage(String subsystemId, JSONObject json)
	{
		synchronized (observers)
		{
			List<WeakReference<IC2dmObserver>> observersForSpecificAction = observers.get( subsystemId );
			if( observersForSpecificAction != null)
			{
				ArrayList<WeakReference<IC2dmObserver>> invalidWeakrefsToRemove = new ArrayList<WeakReference<IC2dmObserver>>();
				for (WeakReference<IC2dmObserver> wr : observersForSpecificAction)
				{
					IC2dmObserver observer = wr.get();
					if( observer == null )
					{
						invalidWeakrefsToRemove.add( wr );
						continue;
					}
					
					try
					{
						observer.onGetMessage(subsystemId, json);
					}
					catch (Exception ex)
					{
						Logger.e(ex);
					}
				}
				observersForSpecificAction.removeAll( invalidWeakrefsToRemove );
			}
		}		
	}

	@Override
	protected void lazyLoad()
	{
		initC2dm() ;		
	}
}
