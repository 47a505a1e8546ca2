/*
 * Fetches a URL either as content with a version or as a local file. Each comes in a form that
 * returns the result directly and an asynchronous form that also takes a cache mode. Both forms
 * report progress to an IDownloadListener.
 */
package com.zalnovio.locker.components;

import java.io.File;
import java.net.URL;

public interface IDownloadManager {

	public Object downloadContent(URL contentUrl,Integer version,IDownloadManager$IDownloadListener listener);
	public File downloadFile(URL contentUrl,String OptionalName,IDownloadManager$IDownloadListener listener);
	public void downloadFileAsync(URL contentUrl,IDownloadManager$CacheModes CacheFlags,String OptionalName,IDownloadManager$IDownloadListener listener);
	public void downloadContentAsync(URL contentUrl,Integer version,IDownloadManager$CacheModes CacheFlags,IDownloadManager$IDownloadListener listener);
}
