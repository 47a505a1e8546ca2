/*
 * Keeps a table of named service URL templates loaded from a JSON service map. lazyLoad first
 * fills the table from the download manager's cached copy, when that copy is a JSON object, then
 * starts a recurring fetch through a performer that runs only while the enabled flag is on. Each
 * fetched map with a services array replaces the whole table and marks the load complete; fetch or
 * parse failures mark it complete with the error. getServiceUrl checks the loader state and
 * formats one template's URL with the given arguments.
 */
package com.zalnovio.locker.components.services;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.IDownloadManager;
import com.zalnovio.locker.manager.IDownloadManager.CachedContent;
import com.zalnovio.locker.manager.IParamsProvider;
import com.zalnovio.locker.manager.IScheduler.Level;
import com.zalnovio.locker.manager.IServiceExecutor;
import com.zalnovio.locker.manager.IServiceExecutor.ScheduleInfo;
import com.zalnovio.locker.manager.IServiceExecutor.ServiceRequest;
import com.zalnovio.locker.manager.IServiceExecutor.ServiceResponse;
import com.zalnovio.locker.manager.IServiceExecutorTokenCallback;
import com.zalnovio.locker.manager.IServiceMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMap extends LazyLoader implements IServiceMap
{
	private final Object locker = new Object();

	/**
	 * A scheduled GET of the service map with a five-minute max age and cache level 3, run again
	 * after each response expires while the performer holds its token.
	 */
	PerformOnlyWhenQlEnabled performer = new PerformOnlyWhenQlEnabled(new IServiceExecutorTokenCallback() {
		
		@Override
		public UUID serviceExecutorCallback() {
			IServiceExecutor serviceExecutor = ServiceLocator.getService(IServiceExecutor.class);
			return serviceExecutor.executeService(new ServiceRequest(Constants.SERVICE_MAP_URL, "GET", null, new ScheduleInfo() {
				
				@Override
				public URL getUrl() {
					return Constants.SERVICE_MAP_URL;
				}
				
				@Override
				public Level getSchedule() {
					return Level.General;
				}
			}, MAX_AGE, 3),
			
			new ICallback<ServiceResponse, Exception>()
			{
				@Override
				public void callback(ServiceResponse result)
				{
					try
					{
						Logger.log(LogLevel.INFO,"New service map");
						JSONObject jMap = (JSONObject) result.result;
						loadServices(jMap);
					}
					catch (Exception e)
					{
						Logger.log(LogLevel.ERROR,e);
						// The response then gets a five-minute max age and dont_store, so the
						// retry comes 300 seconds later and the response is flagged not to be
						// cached.
						setLoadComplete(e);
						//log and ignore error
						result.max_age = MAX_AGE;
						result.dont_store = true;
						
					}
				}

				@Override
				public void error(Exception error)
				{
					setLoadComplete(error);
				}});
		}
	});
	
	/**
	 * Five minutes in seconds; used both as request max age and retry delay.
	 */
	public static final int MAX_AGE = 5*60;
	
	HashMap<String, ServiceTemplate> mServices;

	@Override
	public ServiceUrl getServiceUrl(String service_key, JSONObject args)
			throws MalformedURLException, InvalidStateException
	{
		ensureValidState();
		ServiceTemplate template = null;

		synchronized (locker)
		{
			if (mServices.containsKey(service_key))
				template = mServices.get(service_key);
		}

		// Unknown keys give null rather than an exception.
		return (template != null) ? template.toServiceUrl(args) : null;

	}

	void loadServices(JSONObject serviceMap)
	{
		// The table is built fresh and swapped in whole. Without a services array nothing changes
		// and the load is not marked complete.
		HashMap<String, ServiceTemplate> services = new HashMap<String, ServiceTemplate>();

		JSONArray jSvcs = serviceMap.optJSONArray("services");

		if (jSvcs != null)
		{
			for (int i = 0; i < jSvcs.length(); ++i)
			{
				JSONObject jSvc = jSvcs.optJSONObject(i);
				if (jSvc != null)
				{
					ServiceTemplate svc = new ServiceTemplate();
					String name = jSvc.optString("name", null);
					svc.url = jSvc.optString("url", null);
					svc.method = jSvc.optString("method", "GET");
					svc.interval = jSvc.optInt("reload_interval_sec");
					// Entries without a name are skipped. A suffix matching the method is
					// stripped: "feed_GET" with method GET is stored as "feed", while "feed_POST"
					// with method GET keeps its name. A later duplicate name replaces the earlier
					// entry.
					if (name != null)
					{
						String suffix = "_" + svc.method;
						if (name.endsWith(suffix)){
							name = name.substring(0, name.length() - suffix.length());
						}
						services.put(name, svc);
					}
				}

			}
			mServices = services;
			setLoadComplete(null);
		}
	}

	protected void startNetworkFetch()
	{

		Logger.d("Service Map service executor started");
		performer.start();

	}

	@Override
	protected void lazyLoad()
	{
		IDownloadManager downloadManager = ServiceLocator.getService(IDownloadManager.class);
		// Uses the same fixCaching URL that ServiceExecutor downloads with, so the stored copy can
		// be found.
		URL url = Constants.fixCaching(Constants.SERVICE_MAP_URL);

		CachedContent cached = downloadManager.getCachedInstance(url);

		if (cached != null && cached.content instanceof JSONObject)
		{
			loadServices((JSONObject) cached.content);
		}

		startNetworkFetch();
	}

	static class ServiceTemplate
	{
		/**
		 * Resolved when the class is first used, so the params provider must already be registered
		 * in the ServiceLocator.
		 */
		final private static IParamsProvider mParams = ServiceLocator.getService(IParamsProvider.class);
		public String url;
		public String method;
		public Integer interval;

		public ServiceUrl toServiceUrl(JSONObject... variables) throws MalformedURLException
		{
			ServiceUrl serviceUrl = new ServiceUrl();
			
			serviceUrl.method = method;
			serviceUrl.interval = interval;
			serviceUrl.url = new URL(mParams.formatParams(url, true, variables));
			
			return serviceUrl;
		}
	}

}
