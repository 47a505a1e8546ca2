/*
 * Lazily loaded map that resolves a service name and JSON params to a ServiceUrl, throwing when
 * the state or the URL is invalid.
 */
package com.zalnovio.locker.components;

import com.zalnovio.locker.InvalidStateException;

import java.net.MalformedURLException;

import org.json.JSONObject;

public interface IServiceMap extends ILazyLoader {
	
	public IServiceMap$ServiceUrl getServiceUrl(String serviceName,JSONObject params) throws InvalidStateException, MalformedURLException;
}
