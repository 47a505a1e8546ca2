/*
 * Runs service requests through the download manager and, when a request has a schedule, runs it
 * again after each response expires. Each public executeService call registers a random token in a
 * shared map whose value is the scheduler id of the pending re-run, or null; every later run of
 * that request reuses the token. A finished or failed download schedules the next run, which calls
 * executeService again with a URL refreshed from the schedule info. stopService removes the token
 * and cancels its pending task.
 */
package com.zalnovio.locker.components.services;

import com.zalnovio.locker.Constants;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.ISelector;
import com.zalnovio.locker.manager.IDownloadManager;
import com.zalnovio.locker.manager.IDownloadManager.CacheModes;
import com.zalnovio.locker.manager.IDownloadManager.IDownloadListener;
import com.zalnovio.locker.manager.IDownloadManager.RequestInfo;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.IScheduler.Level;
import com.zalnovio.locker.manager.IServiceExecutor;
import com.zalnovio.locker.manager.IServiceMap;
import com.zalnovio.locker.manager.IServiceMap.ServiceUrl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.UUID;

import org.json.JSONObject;

public class ServiceExecutor implements IServiceExecutor {

	public static final String METHOD_DELETE = "DELETE";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";

	private final IScheduler scheduler = ServiceLocator.getService(IScheduler.class);
	/**
	 * A token's presence here is what keeps its re-runs going; its value is null until the first
	 * re-run is scheduled.
	 */
	private final HashMap<UUID, UUID> mScheduledTasksMap = new HashMap<UUID, UUID>();
	private static final Object locker = new Object();

	private UUID getServiceRequest(final URL svcUrl, final ServiceRequest request, final ICallback<ServiceResponse, Exception> callback, final UUID serviceToken){

		// Without schedule info the request runs once, and scheduleRecall drops its token after
		// the first response.
		final Level schedule = (request.schedule != null ? request.schedule.getSchedule() : Level.No_Schedule);
		IDownloadManager downloadManager = ServiceLocator.getService(IDownloadManager.class);

		// GET uses the HIT_RUN cache mode; every other method uses NO_CACHE.
		downloadManager.downloadContentAsync(svcUrl, new RequestInfo(request.max_age_hint,
				METHOD_GET.equals(request.method)?CacheModes.HIT_RUN:CacheModes.NO_CACHE,
						request.cache_level,  request.method, request.body), new IDownloadListener<Object>(){

			@Override
			public void downloadError(URL url, Exception error) {
				// The finally block schedules a retry after the request's max age hint even if the
				// error callback throws.
				try{
					Logger.log(LogLevel.ERROR, error);
					callback.error(error);
				}finally{
					scheduleRecall(url, request.max_age_hint, serviceToken);
				}
			}

			@Override
			public boolean downloadComplete(URL url, Object content, Integer expires) {

				// Zero becomes one second because scheduleRecall only schedules positive delays; a
				// zero would leave the token registered with no re-run.
				if(expires != null && expires == 0){
					expires = 1;
				}

				Logger.log(LogLevel.DEBUG, "Service request completed for " + url + " expires in " + expires);
				boolean reSchedule = true;
				boolean shouldCache = true;
				if(content != null){

					// The callback may edit the response: reSchedule false ends the chain, max_age
					// sets the next delay (falling back to the request's hint), and dont_store
					// makes this method return false. If the callback throws, the finally block
					// still re-runs with the download's own expiry.
					try{
						ServiceResponse response = new ServiceResponse(content, expires);
						callback.callback(response);
						reSchedule = response.reSchedule;
						if(response.max_age == null){
							response.max_age = request.max_age_hint;
						}
						expires = response.max_age;
						shouldCache = !response.dont_store;
					}finally{
						if(reSchedule)
							scheduleRecall(url, expires, serviceToken);
						else
							synchronized (locker)
							{
								mScheduledTasksMap.remove(serviceToken);
							}
					}


				}else{

					if(reSchedule)
						scheduleRecall(url, expires, serviceToken);
					else
						synchronized (locker)
						{
							mScheduledTasksMap.remove(serviceToken);
						}
					shouldCache = false;
				}
				return shouldCache;
			}

			@Override
			public void downloadProgress(URL url, long totalBytes, long bytes) {
				// we really don't care
			}

			private void scheduleRecall(final URL url, Integer expires, final UUID serviceToken) {
				// Example: expires 300 with a General schedule queues a re-run in 300000 ms. A
				// negative expiry with a schedule matches neither branch and leaves the token as
				// it is.
				if (expires != null && expires > 0 && schedule != Level.No_Schedule) {

					final UUID schedulerUUID = scheduler.schedule(schedule, expires*1000, null,
							"ServiceExecutor to url: " + url.toString(),
							new ICallback<Object, Exception>() {

								@Override
								public void callback(Object value) {
									Logger.log(LogLevel.DEBUG, "Schedule for " + url
											+ " fired, calling");
									// Each re-run reads the URL again from the schedule info, then
									// reuses the same token.
									request.service_url = request.schedule.getUrl();
									executeService(request, callback, serviceToken);
								}

								@Override
								public void error(Exception error) {
									Logger.log(LogLevel.ERROR, "Scheduler Error " + error);
									callback.error(error);
								}
							});
					
					// If stopService removed the token while this task was being scheduled, the
					// new task is cancelled at once instead of being recorded.
					synchronized (locker)
					{
						if (mScheduledTasksMap.containsKey(serviceToken)) {
							mScheduledTasksMap.put(serviceToken, schedulerUUID);
						} else {
							scheduler.cancel(schedulerUUID);
						}
					}
				} else if (expires == null || schedule == Level.No_Schedule) {
					synchronized (locker)
					{
						mScheduledTasksMap.remove(serviceToken);
					}
				}
			}
		});
		
		return serviceToken;


	}

	private void executeService(ServiceRequest request,
			ICallback<ServiceResponse, Exception> callback, UUID serviceToken) {
		// the cached method expects a non encoded url for caching, so fix that
		URL svcUrl = Constants.fixCaching(request.service_url);
		Logger.log(LogLevel.INFO, "executing service request for " + svcUrl);

		getServiceRequest(svcUrl, request, callback, serviceToken);
	}

	@Override
	public UUID executeService(ServiceRequest request,
			ICallback<ServiceResponse, Exception> callback) {

		// Registered before the first download because scheduleRecall only records tasks for
		// tokens already in the map.
		final UUID serviceToken = UUID.randomUUID();
		synchronized (locker)
		{
			mScheduledTasksMap.put(serviceToken, null);
		}
		executeService(request, callback, serviceToken);
		
		return serviceToken;
		
	}

	@Override
	public void stopService(UUID serviceToken) {
		
		synchronized (locker)
		{
			// Unknown tokens are ignored. A null scheduler id means only a download is in flight;
			// its later re-run is cancelled because the token is gone.
			if(mScheduledTasksMap.containsKey(serviceToken)){
				UUID schedulerUUID = mScheduledTasksMap.get(serviceToken);
				mScheduledTasksMap.remove(serviceToken);
				if(schedulerUUID != null){
					scheduler.cancel(schedulerUUID);
				}
			}	
		}

	}
	
	/**
	 * This method provides a more convenient access to ServiceExecutor without having to compose ServiceRequest. 
	 */
	@Override
	public UUID executeService(final String service_key, final ISelector<JSONObject> args, final String body,
			final ICallback<ServiceResponse, Exception> callback, final Level schedule) throws MalformedURLException {
		
		// Returned at once although the request runs only after the service map is ready;
		// stopService with it before then keeps any rerun from being scheduled.
		final UUID serviceToken = UUID.randomUUID();
		synchronized (locker)
		{
			mScheduledTasksMap.put(serviceToken, null);
		}
		
		final IServiceMap serviceMap = ServiceLocator.getService(IServiceMap.class);
		// The lookup waits until the service map is ready; a false ready value does nothing, and
		// an init error is wrapped before reaching the caller.
		serviceMap.registerReadyCallback(new ICallback<Boolean, Exception>() {

			@Override
			public void callback(Boolean value) {
				if (value) {
					ServiceUrl serviceUrl = null;
					try {
						serviceUrl = serviceMap.getServiceUrl(service_key, (args != null) ? args.Select() : null);
					} catch (Exception e) {
						callback.error(e);
					}
					
					final ServiceUrl finalServiceUrl = serviceUrl;
					
					if (serviceUrl != null) {
						
						// The service's reload interval goes into the request, with cache level 2
						// for GET and 0 otherwise.
						ServiceRequest request = new ServiceRequest(serviceUrl.url,
								serviceUrl.method, body, new ScheduleInfo() {

									@Override
									public Level getSchedule() {
										return schedule;
									}

									@Override
									public URL getUrl() {
										// Arguments are selected again on each re-run; if
										// formatting fails, the URL from the first lookup is
										// reused.
										try {
											return serviceMap.getServiceUrl(service_key, args.Select()).url;
										} catch (MalformedURLException e) {
											Logger.log(LogLevel.ERROR, e);
										} catch (InvalidStateException e) {
											Logger.log(LogLevel.ERROR, e);
										}
										
										return finalServiceUrl.url;
									}
							
								}, serviceUrl.interval, "GET".equals(serviceUrl.method) ? 2 : 0);
						executeService(request, callback, serviceToken);
					} else {
						callback.error(new NoSuchElementException("Could not find key " + service_key + " in service map"));
					}
				}
			}

			@Override
			public void error(Exception error) {
				callback.error(new Exception("Service map init error", error));
			}

		});
		
		return serviceToken;
	}
}
