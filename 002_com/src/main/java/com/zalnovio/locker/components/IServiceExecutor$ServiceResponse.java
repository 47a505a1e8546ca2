/*
 * Result of a service call together with its max age. reSchedule starts as true under both
 * constructors.
 */
package com.zalnovio.locker.components;

public class IServiceExecutor$ServiceResponse{
		public Object result;
		public boolean reSchedule=true;
		public Integer max_age; 
		public IServiceExecutor$ServiceResponse(Object result, Integer max_age) {
			super();
			this.result = result;
			this.max_age = max_age;
		}
		public IServiceExecutor$ServiceResponse(){
			super();
		}
	}
