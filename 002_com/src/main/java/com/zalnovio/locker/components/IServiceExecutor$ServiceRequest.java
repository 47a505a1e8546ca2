/*
 * Mutable holder for one service call: URL, HTTP-style method, body, scheduling info and an
 * optional max-age hint, passed to IServiceExecutor.executeService. All fields are public.
 */
package com.zalnovio.locker.components;

import java.net.URL;

public class IServiceExecutor$ServiceRequest{
		public URL service_url;
		public String method;
		public String body;
		public IServiceExecutor$ScheduleInfo schedule;
		public Integer max_age_hint;
		/**
		 * Every field stays null; callers are expected to fill the public fields directly.
		 */
		public IServiceExecutor$ServiceRequest() {
			super();
		}
		public IServiceExecutor$ServiceRequest(URL service_url, String method,String body,
				IServiceExecutor$ScheduleInfo schedule, Integer max_age_hint) {
			super();
			this.service_url = service_url;
			this.method = method;
			this.body=body;
			this.schedule = schedule;
			this.max_age_hint = max_age_hint;
		}
		/**
		 * Same as the full constructor, except that max_age_hint is left null.
		 */
		public IServiceExecutor$ServiceRequest(URL service_url, String method,String body,
				IServiceExecutor$ScheduleInfo schedule) {
			super();
			this.service_url = service_url;
			this.method = method;
			this.body=body;
			this.schedule = schedule;
		}
		
	}
