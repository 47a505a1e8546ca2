/*
 * Maps the API names used by other components to service URLs, loading the map lazily with a GET
 * to Constants.SERVICE_MAP_URL through the service executor. Lookups run the loader state check
 * first and then read the shared map under a private lock.
 */
package com.zalnovio.locker.components.services;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IServiceExecutor;
import com.zalnovio.locker.components.IServiceExecutor$ServiceRequest;
import com.zalnovio.locker.components.IServiceMap;
import com.zalnovio.locker.components.IServiceMap$ServiceUrl;
import com.zalnovio.locker.components.LazyLoader;

import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class maintains a map from api names used by Locker components to the 
 * real service urls.
 * 
 */
public class ServiceMap extends LazyLoader implements IServiceMap
{
	HashMap urlMap;
	private final Object lock = new Object();
		
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.components.IServiceMap#getServiceUrl(java.lang.String, org.json.JSONObject)
	 */
	@Override
	public IServiceMap$ServiceUrl getServiceUrl(String serviceName, JSONObject params) throws InvalidStateException, MalformedURLException
	{
		// Runs the LazyLoader state check before urlMap is touched; the method declares
		// InvalidStateException for the case where that check fails.
		ensureValidState();
		MappedServiceUrl msu = null;
		
		synchronized(lock)
		{
			if(urlMap.containsKey(serviceName))
				msu = (MappedServiceUrl)urlMap.get(serviceName);		            
		}				
		// Only the lookup holds the lock; resolve runs outside it with the caller's params, and an
		// unknown name gives null.
		return msu != null ? msu.resolve(params) : null;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.components.LazyLoader#lazyLoad()
	 */
	@Override
	protected void lazyLoad()
	{
		IServiceExecutor executer = (IServiceExecutor)ServiceLocator.getService(IServiceExecutor.class);
		// Being a GET, this request goes through the executor's connection scheduler rather than
		// running at once.
		IServiceExecutor$ServiceRequest service_request = new IServiceExecutor$ServiceRequest(Constants.SERVICE_MAP_URL, "GET", null, new ServiceMapLoadCallback(this));
		executer.executeService(service_request, new ServiceLoadCallback(this));
	}
	
}
