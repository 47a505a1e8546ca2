/*
 * Serves files and content from a local cache kept in two database tables, downloading when
 * needed. Synchronous calls run a download task, report to the listener, then write the record
 * with a fresh update time. Asynchronous calls first check the cache mode, may answer the listener
 * from the stored copy, and otherwise hand the record to a background task. Records are loaded by
 * URL through the shared static tables.
 */
package com.zalnovio.locker.components.downloaders;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IDownloadManager;
import com.zalnovio.locker.components.IDownloadManager$CacheModes;
import com.zalnovio.locker.components.IDownloadManager$IDownloadListener;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.IDBManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CachableDownloader implements IDownloadManager{

	/**
	 * Tables are looked up once when the class loads, so the database service must be registered
	 * with ServiceLocator before first use.
	 */
	private static IDBManager dbManager = ServiceLocator.getService(IDBManager.class);
	final static DownloadedFilesTable filesTable = (DownloadedFilesTable) dbManager.getTable(DownloadedFilesTable.TABLE_NAME);
	static DataTable contentTable = (DataTable) dbManager.getTable(DataTable.TABLE_NAME);

	
	public static File getRootDir(String rootPath) {
		IContextProvider contextProvider = ServiceLocator.getService(IContextProvider.class);
		// Cache lives under the app's files dir, e.g. rootPath "img" gives <files>/_cache/img.
		return new File(contextProvider.getContext().getFilesDir(), "_cache/" + rootPath);
	}

	public static DownloadedFilesTable$FileInfo getLocalPath(URL url, String rootPath) {
		DownloadedFilesTable$FileInfo fileInfo = filesTable.getFileInfo(url);
		// With no stored path, the name is the last segment of url.getFile(), which keeps any
		// query: "/a/logo.png?v=2" becomes "logo.png?v=2".
		if (fileInfo.result == null) {
			String ret = url.getFile();
			int lastSeperator = ret.lastIndexOf('/');
			if(lastSeperator >= 0) {
				ret = ret.substring(lastSeperator + 1);
			}
			IContextProvider contextProvider = ServiceLocator.getService(IContextProvider.class);
			fileInfo.result = new File(getRootDir(rootPath), ret);
		}
		// Parent directories are created on every call so the download task can write the file.
		fileInfo.result.getParentFile().mkdirs();
		return fileInfo;
	}

	static HttpURLConnection openConnection(DownloadInfo info) {
		HttpURLConnection urlConnection = null;
		try {
			Logger.d("Creating connection for %s",info.url);
			urlConnection = (HttpURLConnection) info.url.openConnection();
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestMethod(info.method);
			// The conditional header is sent only when there is a local copy to fall back on if
			// the server reports no change.
			if (info.etag != null && info.exists())
				urlConnection.setRequestProperty("If-None-Match", info.etag);
		} catch(IOException e) {
			Logger.log(Logger$LogLevel.ERROR, e.getMessage());
			// Callers get null instead of an exception when the connection cannot be opened.
			urlConnection = null;
		}
		return urlConnection;
	}

	@Override
	public File downloadFile(URL url, String rootPath, IDownloadManager$IDownloadListener listener)
			throws IOException {
		DownloadedFilesTable$FileInfo fileInfo = getLocalPath(url, rootPath);
		IOException taskError = new FileDownloadTask(this, listener, url).run(fileInfo);
		if (taskError != null) {
			if (listener != null) {
				listener.downloadError(url, taskError);
			}
			// The listener hears the error before it is rethrown, and nothing is registered.
			throw taskError;
		}
		if (listener != null) {
			listener.downloadComplete(url, fileInfo.result, fileInfo.expiresIn());
		}
		// Registering after success stamps the update date that getExpireTime measures max_age
		// from.
		filesTable.registerFile(fileInfo);
		return fileInfo.result;
	}

	@Override
	public void downloadFileAsync(URL url, IDownloadManager$CacheModes mode, String rootPath, IDownloadManager$IDownloadListener listener) {
		try {
			DownloadedFilesTable$FileInfo fileInfo = getLocalPath(url, rootPath);
			boolean downloadFile = true;

			switch(mode) {
			case CACHE:
				if (fileInfo.isValid()) {
					fileInfo.unchanged = true;
					listener.downloadComplete(fileInfo.url, fileInfo.result, fileInfo.expiresIn());
					return;
				}
				break;
			case HIT_RUN:
				if (fileInfo.exists()) {
					if (fileInfo.isValid()) {
						fileInfo.unchanged = true;
						listener.downloadComplete(fileInfo.url, fileInfo.result, fileInfo.expiresIn());
						return;
					} else {
						// A stale copy is handed out with -1 as its expiry before the refresh
						// continues.
						listener.downloadComplete(fileInfo.url, fileInfo.result, -1);
					}
				}
				// falls through
			default:
				// HIT_RUN and unlisted modes reach here with downloadFile false; only CACHE with a
				// stale copy and NO_CACHE pass true.
				downloadFile = false;
				break;
			case NO_CACHE:
				// Clearing the etag means it is not sent, so the file is always fetched again.
				fileInfo.etag = null;
				break;
			}
			new FileDownloadAsyncTask(this, listener, url, downloadFile, fileInfo)
			.execute(fileInfo);
		} catch (IOException e) {
			Logger.log(Logger$LogLevel.ERROR, e.getMessage());
			if (listener != null)
				listener.downloadError(url, e);
		}

	}

	@Override
	public Object downloadContent(URL url, Integer max_age, IDownloadManager$IDownloadListener listener) throws Exception {
		DataTable$ContentInfo info = contentTable.getContentInfo(url);
		Exception taskError = new ContentDownloadTask(this, listener, url).run(new ContentRequest(info, max_age));
		if (taskError != null) {
			if (listener != null) {
				listener.downloadError(url, taskError);
			}
			throw taskError;
		}
		if (listener != null) {
			listener.downloadComplete(url, info.result, info.expiresIn());
		}
		contentTable.registerContent(info);
		return info.result;
	}

	@Override
	public void downloadContentAsync(URL url, Integer max_age, IDownloadManager$CacheModes mode, IDownloadManager$IDownloadListener listener) {
		try {
			DataTable$ContentInfo info = contentTable.getContentInfo(url);
			switch(mode) {
			case CACHE:
				if(info.isValid()) {
					info.unchanged = true;
					listener.downloadComplete(info.url, info.result, info.expiresIn());
					return;
				}
				else {
					// Dropping the stale result makes exists() false, which openConnection
					// requires before adding If-None-Match.
					info.result = null;
				}
				break;
			case HIT_RUN:
				if (info.exists()) {
					if(info.isValid()) {
						Integer expiresIn = info.expiresIn();
						// Only logged; the stored expiry, not max_age, is passed to the listener.
						if (expiresIn != null && max_age != null && max_age < expiresIn)
							Logger.i("max age specified as " + max_age + " but content says it expires in " + expiresIn);
						listener.downloadComplete(info.url, info.result, expiresIn);
						return;
					} else {
						listener.downloadComplete(info.url, info.result, -1);
					}
				}
				break;
			case NO_CACHE:
				// Clearing the result likewise keeps the etag from being sent.
				info.result = null;
				break;
			}
			new ContentDownloadAsyncTask(this, listener, url, info).execute(new ContentRequest(info, max_age));
		} catch (Exception e) {
			Logger.log(Logger$LogLevel.ERROR, e.getMessage());
			if (listener != null)
				listener.downloadError(url, e);
		}
	}

}
