/*
 * Receives IDownloadManager callbacks for progress (current of total), completion with the result
 * and version, or an error.
 */
package com.zalnovio.locker.components;

import java.net.URL;

public interface IDownloadManager$IDownloadListener{
		public void downloadProgress(URL url,long current,long total);
		public void downloadComplete(URL url,Object result,Integer version);
		public void downloadError(URL url,Exception e);
	}
