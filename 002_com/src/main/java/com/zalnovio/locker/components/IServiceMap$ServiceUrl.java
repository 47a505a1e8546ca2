/*
 * Resolved endpoint for a service: its URL, method and an interval.
 */
package com.zalnovio.locker.components;

import java.net.URL;

public class IServiceMap$ServiceUrl{
		public URL url;
		public String method;
		public Integer interval;
	}
