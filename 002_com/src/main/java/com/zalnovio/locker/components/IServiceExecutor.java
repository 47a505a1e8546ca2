/*
 * Runs a service either from a complete request, or by name with parameters from a selector and a
 * schedule level.
 */
package com.zalnovio.locker.components;

public interface IServiceExecutor {
	void executeService(IServiceExecutor$ServiceRequest serviceRequest,ICallback callback);	
	void executeService(String serviceName,ISelector paramsSelector,String method,ICallback callback,IScheduler$Level schedule);
}
