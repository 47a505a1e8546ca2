/*
 * Sends service requests over HttpURLConnection by two routes. GET requests go to the connection
 * scheduler as ScheduledServiceCall jobs, while any other method is packed into a RequestHolder
 * and run at once through a ServiceRequestTask. Both routes first pass the URL through
 * appendNoCacheParam, and openConnection is the shared step that opens the connection and sends
 * the body. The name-based executeService does no network work itself: it registers a
 * ServiceMapReadyTask with the service map, so the call runs only once that map is ready.
 */
package com.zalnovio.locker.components.services;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IConnectionScheduler;
import com.zalnovio.locker.components.IScheduler;
import com.zalnovio.locker.components.IScheduler$Level;
import com.zalnovio.locker.components.ISelector;
import com.zalnovio.locker.components.IServiceExecutor;
import com.zalnovio.locker.components.IServiceExecutor$ServiceRequest;
import com.zalnovio.locker.components.IServiceMap;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper around HttpURLConnection to execute service requests
 *
 */
public class ServiceExecutor implements IServiceExecutor {

	/**
	 * Looked up from the ServiceLocator once, when the executor is constructed; the local
	 * scheduler in executeService is a different service, IConnectionScheduler.
	 */
	final IScheduler scheduler = (IScheduler)ServiceLocator.getService(IScheduler.class);
	
	/**
	 * If {@link com.zalnovio.locker.Constants#NO_CACHE} is true, this method
	 * appends "nocache=1" to the given URL.
	 * @param url
	 * @return The new URL with "nocache=1" appended if no cache is enabled
	 */
	private static URL appendNoCacheParam(URL url)
	{
		try
		{
			if(Constants.NO_CACHE)
			{				
				if(url.getQuery() == null)
					url = new URL(url.toString() + "?nocache=1");
				else
					url = new URL(url.toString() + "&nocache=1");
			}
		}
		catch (MalformedURLException e)
		{			
			Logger.log(Logger$LogLevel.ERROR, e);
		}		
		// If building the new URL throws, the assignment never happens, so the input URL is
		// returned unchanged.
		return url;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.components.IServiceExecutor#executeService(com.zalnovio.locker.components.IServiceExecutor.ServiceRequest, com.zalnovio.locker.components.ICallback)
	 */
	@Override	
	public void executeService(IServiceExecutor$ServiceRequest service_request, ICallback callback)
	{           
        URL url = appendNoCacheParam(service_request.service_url);
		
		// The comparison is case-sensitive, so only the exact string "GET" takes the scheduled
		// route.
		if("GET".equals(service_request.method))
		{
		    IConnectionScheduler scheduler = (IConnectionScheduler)ServiceLocator.getService(IConnectionScheduler.class);
		    scheduler.schedule(new ScheduledServiceCall(this, url, service_request, callback));
		} 
		else
		{
	        RequestHolder rh = new RequestHolder(this);
	        rh.body = service_request.body;
	        rh.method = service_request.method;
	        rh.url = url;
	        ServiceRequestTask task = new ServiceRequestTask(this, callback, rh);
	        task.execute(rh);
		}
	}
	/**
	 * Open the URL connection and write the request body, if any.
	 * Returns null in case of connection failure.
	 */
	static HttpURLConnection openConnection(RequestHolder rh)
	{	
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)rh.url.openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod(rh.method);
			
			if(rh.body != null)
			{
				connection.setRequestProperty("Content-Type", "application/json");
				//must convert content to bytes in advance to get byte length
				byte[] bytes = rh.body.getBytes("UTF-8");
				// Content-Length counts bytes, not characters: a body of "é" is one char but two
				// UTF-8 bytes, so the header says 2.
				connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// The body is written and the stream closed here, so the connection handed back to
				// the caller has already sent its request.
				OutputStream bos = new BufferedOutputStream(connection.getOutputStream());
				bos.write(bytes);
				bos.flush();
				bos.close();
			}			
		}
		catch(IOException e)
		{			
			Logger.log(Logger$LogLevel.ERROR, e.getMessage());
			// Nulling the reference means a failure at any step, including the body write, reaches
			// the caller as null rather than as a half-set-up connection.
			connection = null;
		}
		return connection;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.components.IServiceExecutor#executeService(java.lang.String, com.zalnovio.locker.components.ISelector, java.lang.String, com.zalnovio.locker.components.ICallback, com.zalnovio.locker.components.IScheduler.Level)
	 */
	@Override
	public void executeService(String serviceName, ISelector selector, String validationContractId, ICallback callback, IScheduler$Level level)
	{		
		IServiceMap serviceMap = (IServiceMap)ServiceLocator.getService(IServiceMap.class);
		// Deferred until the service map is ready; the ready task receives every argument so it
		// can resolve the name and run the call later.
		serviceMap.registerReadyCallback(new ServiceMapReadyTask(this, serviceMap, serviceName, selector, callback, validationContractId, level));
	}


}
