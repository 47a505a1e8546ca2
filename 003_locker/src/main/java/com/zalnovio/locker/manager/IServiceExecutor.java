/*
 * Contract for running remote service requests whose callbacks receive a ServiceResponse or an
 * Exception; each call returns a UUID that stopService takes to stop it. A request names its URL,
 * method, body, optional schedule info, a max-age hint and a cache level. A response carries the
 * result, its max age, and two flags set before it is handed back.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.ISelector;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public interface IServiceExecutor
{
	/**
	 * Pairs a scheduling level with the URL it applies to.
	 */
	public interface ScheduleInfo
	{
		public IScheduler.Level getSchedule();
		public URL getUrl();
	}
	
	public class ServiceRequest
	{
		public URL service_url;
		public String method;
		public String body;
		public ScheduleInfo schedule;
		/**
		 * Boxed, so it may be null when no hint is given.
		 */
		public Integer max_age_hint;
		public int cache_level;
		
		public ServiceRequest()
		{
		}
		
		public ServiceRequest(URL service_url, String method,
				String body, ScheduleInfo schedule, Integer max_age_hint, int cache_level)
		{
			this.service_url = service_url;
			this.method = method;
			this.body = body;
			this.schedule = schedule;
			this.max_age_hint = max_age_hint;
			this.cache_level = cache_level;
		}
		
		/**
		 * Leaves max_age_hint null, as the no-argument constructor does.
		 */
		public ServiceRequest(URL service_url, String method,
				String body, ScheduleInfo schedule, int cache_level) {
			this.service_url = service_url;
			this.method = method;
			this.body = body;
			this.schedule = schedule;
			this.cache_level = cache_level;
		}
	}
	
	public class ServiceResponse
	{
		public Object result;
		public Integer max_age;
		/**
		 * Defaults are reSchedule true and dont_store false unless a caller changes them.
		 */
		public boolean reSchedule = true;
		public boolean dont_store = false;
		
		public ServiceResponse(Object result, Integer max_age)
		{
			this.result = result;
			this.max_age = max_age;
		}
		
		public ServiceResponse(){}
	}
	
	
	UUID executeService(ServiceRequest request, ICallback<ServiceResponse, Exception> callback);
	/**
	 * Looks a service up by name with a JSON selector and a context string, and declares
	 * MalformedURLException.
	 */
	UUID executeService(String serviceName, ISelector<JSONObject> selector, String context, ICallback<ServiceResponse, Exception> callback, IScheduler.Level schedule) throws MalformedURLException;
	void stopService(UUID id);
	
	/**
	 * Checked exception offering the four usual constructor forms.
	 */
	public class StopSchedulingException extends Exception 
	{
		public StopSchedulingException()
		{
			super();
		}
		
		public StopSchedulingException(String msg)
		{
			super(msg);
		}
		
		public StopSchedulingException(String msg, Throwable t)
		{
			super(msg, t);
		}
		
		public StopSchedulingException(Throwable t)
		{
			super(t);
		}
	}
}
