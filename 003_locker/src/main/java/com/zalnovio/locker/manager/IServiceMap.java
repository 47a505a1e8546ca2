/*
 * Lazily loaded lookup that turns a service name and JSON contents into a URL, a method and an
 * optional interval; it may throw MalformedURLException or InvalidStateException.
 */
package com.zalnovio.locker.manager;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.components.ILazyLoader;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public interface IServiceMap extends ILazyLoader
{
	public class ServiceUrl
	{
		public URL url;
		public String method;
		/**
		 * Boxed, so it may be null.
		 */
		public Integer interval;
	}
	
	public ServiceUrl getServiceUrl(String name, JSONObject contents) throws MalformedURLException, InvalidStateException;
}
