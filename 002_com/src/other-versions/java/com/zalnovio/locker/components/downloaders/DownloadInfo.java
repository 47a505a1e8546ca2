package com.zalnovio.locker.components.downloaders;

import java.net.URL;

/**
 * Cache state for one URL, shared by file and content downloads.
 */
public abstract class DownloadInfo {
	//When set and max_age is known, expiresIn() returns max_age directly.
	public boolean networkFetch;
	
	//Unique identifier for the resource according to the HTTP specification
	public String etag;
	
	//The URL of the download request
	public URL url;
	
	//True, when the cache is still up to date
	public boolean unchanged;
	
	//The method of the request
	public String method = "GET";
	
	//The maximum age of the resource in seconds.
	public Integer max_age;
	
	/**
	 * True when a cached copy is present locally.
	 */
	public abstract boolean exists();
	
	//Calculate the amount of time in seconds that the cache will expire.
	public abstract Integer expiresIn();
	
	//True, if the cache hasn't expired
	public abstract boolean isValid();
}
