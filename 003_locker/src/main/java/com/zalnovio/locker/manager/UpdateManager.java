package com.zalnovio.locker.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.ILogicInfo;
import com.zalnovio.locker.components.info.IAppSettings;
import com.zalnovio.locker.components.info.IBundleInfo;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.receivers.RestartForUpdateReceiver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager implements IUpdateManager, IOnInfoChangedListener
{
	volatile static boolean inUpdate = false;
	private IBootStrapper bootStrapper;
	private int lastBundleVersion = 0;
	private boolean restartPending = false;
	
	public void checkForUpdate(IBootStrapper bootStrapper)
	{
		if(inUpdate)
			return;
		
		inUpdate = true;
		this.bootStrapper = bootStrapper;
		final IInfoManager manager = ServiceLocator.getService(IInfoManager.class);
		manager.registerReadyCallback(new ICallback<Boolean, Exception>()
		{		
			@Override
			public void callback(Boolean value)
			{
				if(value)
				{				
					try
					{
						onChange(manager.getSettings());
					}
					catch (InvalidStateException e)
					{
						Logger.log(Logger.LogLevel.ERROR, e);
					}
				}
				inUpdate = false;
			}
			
			@Override
			public void error(Exception exception)
			{
				inUpdate = false;
			}
		});
		
		IEventManager eventManager = ServiceLocator.getService(IEventManager.class);
		eventManager.addEvent(IOnInfoChangedListener.class, this, -1);
	}

	@Override
	public void onChange(IAppSettings settings)
	{
		if(settings == null || restartPending)
			return;
		
		final IBundleInfo bundleInfo = settings.getBundleInfo();
		if(bundleInfo == null || bundleInfo.getVersionCode() <= lastBundleVersion)
			return;
		Logger.i("new bundle version");
		ILogicInfo oldLogic = bootStrapper.getLogicInfo();
		if(oldLogic != null && oldLogic.getVersionCode() >= bundleInfo.getVersionCode())
		{
			lastBundleVersion = bundleInfo.getVersionCode();
			Logger.i("current logic version matches or exceeds server, not fetching");
			return;
		}
		
		IDownloadManager downloadManager = ServiceLocator.getService(IDownloadManager.class);
		try
		{
			downloadManager.downloadFileAsync(new URL(bundleInfo.getPath()), IDownloadManager.CacheModes.CACHE, 3, "libs", new IDownloadManager.IDownloadListener<File>()
				{
					@Override
					public void downloadError(URL url, Exception e)
					{
					}
					
					@Override
					public boolean downloadComplete(URL url, File result, Integer expires)
					{
						if(!restartPending)
						{
							lastBundleVersion = bundleInfo.getVersionCode();											
							Logger.i("new bundle downloaded, storing...");						
							if(bootStrapper.storeLogic(result))
							{
								Logger.i("new bundle stored, scheduling a restart");
								scheduleRestart();
							}
							else
								Logger.w("could not store new bundle");
						}
						
						return false;
					}

					private void scheduleRestart()
					{
						restartPending = true;
						IContextProvider ctxProvider = ServiceLocator.getService(IContextProvider.class);
						Context context = ctxProvider.getContext().getApplicationContext();
						BroadcastReceiver intentReceiver = new RestartForUpdateReceiver(bootStrapper);
						IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
						context.registerReceiver(intentReceiver, intentFilter);							
					}
					
					@Override
					public void downloadProgress(URL url, long totalBytes, long bytes)
					{
					}
				});
		}
		catch (MalformedURLException e)
		{
			Logger.log(Logger.LogLevel.ERROR, e);
		}		
	}
}
