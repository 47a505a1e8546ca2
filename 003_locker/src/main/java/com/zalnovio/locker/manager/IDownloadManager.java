/*
 * Contract for asynchronous downloads, either to a named file or as in-memory content, with a
 * cache mode and cache level per request, a listener told of progress, completion or error, and a
 * lookup of cached content by URL.
 */
package com.zalnovio.locker.manager;

import java.io.File;
import java.net.URL;

public interface IDownloadManager
{
	public enum CacheModes
	{
		NO_CACHE,
		CACHE,
		HIT_RUN
	}
	
    public static class RequestInfo
    {
    	public Integer max_age;
    	public CacheModes cacheMode;
    	public int cacheLevel;
    	public String method;
        public String body;
        
        public RequestInfo(Integer max_age, CacheModes cacheMode, int cacheLevel)
        {
        	// Defaults the method to GET and the body to null.
        	this(max_age, cacheMode, cacheLevel, "GET", null);
        }
        
        public RequestInfo(Integer max_age, CacheModes cacheMode, int cacheLevel, String method, String body)
        {
        	this.max_age = max_age;
        	this.cacheMode = cacheMode;
        	this.cacheLevel = cacheLevel;
        	this.method = method;
            this.body = body;
        }
        
        /**
         * Defaults to HIT_RUN and CACHE_NORMAL, unlike the three-argument form where the caller
         * picks both; body stays null.
         */
        public RequestInfo(Integer max_age)
        {
        	this.max_age = max_age;
        	method ="GET";
        	cacheMode = CacheModes.HIT_RUN;
        	cacheLevel = IDownloadManager.CACHE_NORMAL;
        }
    }
    
	public static interface IDownloadListener<T>
	{
        void downloadProgress(URL url, long done, long total);
		boolean downloadComplete(URL url, T content, Integer max_age);
		void downloadError(URL url, Exception e);
	}
	
	/**
	 * Cache levels, ranging from 0 for not caching up to 3.
	 */
	public static final int CACHE_DONT_CACHE = 0;
	public static final int CACHE_LOW = 1;
	public static final int CACHE_NORMAL = 2;
	public static final int CACHE_CRITICAL = 3;
	
	public static class CachedContent
	{
		public long expireDate;
		public Object content;
	}
	
	public CachedContent getCachedInstance(URL url);
	
	public void downloadFileAsync(URL url, CacheModes cacheMode, int cacheLvl, String fileName, IDownloadListener<File> cb);
	public void downloadContentAsync(URL url, RequestInfo request, IDownloadListener<Object> callback);
}
