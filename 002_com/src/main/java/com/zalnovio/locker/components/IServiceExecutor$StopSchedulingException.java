/*
 * Checked exception meant to stop a service's scheduling. Each constructor only passes its message
 * and cause on to Exception.
 */
package com.zalnovio.locker.components;

public class IServiceExecutor$StopSchedulingException extends Exception{

		public IServiceExecutor$StopSchedulingException() {
			super();
		}
		public IServiceExecutor$StopSchedulingException(String message, Throwable cause) {
			super(message, cause);
		}
		public IServiceExecutor$StopSchedulingException(String detailMessage) {
			super(detailMessage);
		}
		public IServiceExecutor$StopSchedulingException(Throwable throwable) {
			super(throwable);
		}
		
	}
