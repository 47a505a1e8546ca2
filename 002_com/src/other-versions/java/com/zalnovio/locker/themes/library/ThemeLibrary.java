/*
 * Implements the theme library on top of shared services. Listing and paging calls go through the
 * service executor, with the caller's callback wrapped in an adapter. Installed themes are
 * recorded in and looked up from the "themes" table of the database manager. Downloads are handed
 * to a DownloadRequestCallback, which runs when the service map reports ready. Local theme files
 * are named id.version.apk under the downloader's themes root, and pruning of old versions is
 * scheduled with a delay. The constructor pulls its services from ServiceLocator, so they must be
 * registered before a library is created.
 */
package com.zalnovio.locker.themes.library;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IItemCollection;
import com.zalnovio.locker.components.IScheduler;
import com.zalnovio.locker.components.IScheduler.Level;
import com.zalnovio.locker.components.IServiceExecutor;
import com.zalnovio.locker.components.IServiceExecutor.ServiceRequest;
import com.zalnovio.locker.components.IServiceMap;
import com.zalnovio.locker.components.Selector;
import com.zalnovio.locker.components.downloaders.CachableDownloader;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.ThemeDB;
import com.zalnovio.locker.themes.ThemeDB.ThemeInfo;
import com.zalnovio.locker.themes.ZipTheme;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLibrary implements IThemeLibrary {

	final IServiceMap serviceMap;
	private IDBManager dbManager;
	ThemeDB themeDb;

	public ThemeLibrary() {
		serviceMap = (IServiceMap) ServiceLocator.getService(IServiceMap.class);
		dbManager = (IDBManager) ServiceLocator.getService(IDBManager.class);
		// The "themes" table is cast to ThemeDB; any other table type would throw
		// ClassCastException here.
		themeDb = (ThemeDB) dbManager.getTable("themes");

	}

	public Double getInstalledVersion(UUID id) {
		ThemeInfo theme = themeDb.getThemeInfo(id);
		// Returns a boxed Double so that null (no record for this id) is distinct from every real
		// version.
		return theme != null ? theme.version : null;
	}

	public ITheme getTheme(UUID id) {
		ThemeInfo theme = themeDb.getThemeInfo(id);
		// Null when no record exists; otherwise the theme is built by ZipTheme from the stored
		// file path.
		return theme != null ? ZipTheme.fromFile(theme.path) : null;
	}

	public static File getThemeLocalFile(ITheme theme) {
		return getThemeLocalFile(theme.getId(), theme.getVersion());
	}

	/**
	 * For example, version 2 concatenates as "2.0", giving "<id>.2.0.apk" under the themes root.
	 * mkdirs runs on every call so the directory exists before a caller writes the file.
	 */
	public static File getThemeLocalFile(UUID id, double version) {
		File localLoc = CachableDownloader.getRootDir("themes");
		localLoc.mkdirs();
		return new File(localLoc, id + "." + version + ".apk");
	}

	public void downloadTheme(UUID id, double version, ICallback callback) {
		Logger.log(LogLevel.INFO, "Requesting download of theme " + id + " version: " + version);
		JSONObject json = new JSONObject();
		try {
			// A JSONException is only logged, so the request goes ahead with whatever fields were
			// already put.
			json.put("id", id.toString());
			json.put("version", version);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e.getMessage());
		}
		DownloadRequestCallback readyCallback = new DownloadRequestCallback(this, json, callback);
		// Nothing is sent here; the request, this library and the caller's callback are held until
		// the service map reports ready.
		serviceMap.registerReadyCallback(readyCallback);

	}

	@Override
	public void clearOldThemes(UUID id, double currentVersion) {
		IScheduler scheduler = (IScheduler) ServiceLocator.getService(IScheduler.class);
		// ClearOldThemesTask runs at General level after a 5000 ms delay, so old files are not
		// removed on the caller's path.
		scheduler.schedule(Level.General, 5000L, null, new ClearOldThemesTask(this, id, currentVersion));
	}

	@Override
	public void searchThemes(String searchPhrase, int take, ICallback callback) {
		JSONObject object = new JSONObject();
		try {
			object.put("take", take);
			object.put("query", searchPhrase);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		invokeService("THEME_LIBRARY_SEARCH", object, callback);
	}

	@Override
	public void getThemes(int take, ICallback callback) {
		JSONObject object = new JSONObject();
		try {
			object.put("take", take);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		invokeService("THEME_LIBRARY", object, callback);
	}

	/**
	 * ServiceCallbackAdapter sits between the executor's response and the caller's callback.
	 */
	private static ICallback wrapCallback(ICallback callback) {
		return new ServiceCallbackAdapter(callback);
	}

	private static void invokeService(String serviceName, JSONObject parameters, ICallback callback) {
		IServiceExecutor executor = (IServiceExecutor) ServiceLocator.getService(IServiceExecutor.class);
		try {
			// Level.No_Schedule is passed to the executor. Any exception thrown while submitting
			// is logged and passed to callback.error, so a failure reaches the caller instead of
			// propagating.
			executor.executeService(serviceName, Selector.Selector(parameters), null, wrapCallback(callback),
					Level.No_Schedule);
		} catch (Exception e) {
			Logger.log(LogLevel.ERROR, e);
			callback.error(e);
		}
	}

	@Override
	public void getNextThemes(IItemCollection current, ICallback callback) {
		IServiceExecutor executor = (IServiceExecutor) ServiceLocator.getService(IServiceExecutor.class);
		try {
			// Paging issues a GET to the previous collection's next reference. A null current
			// throws inside the try, and that error is reported through callback.error.
			executor.executeService(new ServiceRequest(current.getNext(), "GET", null, null), wrapCallback(callback));
		} catch (Exception e) {
			Logger.log(LogLevel.ERROR, e);
			callback.error(e);
		}
	}

	@Override
	public void registerTheme(UUID id, double version, File file) {
		// The uuid, version and path set here are the fields that getInstalledVersion and getTheme
		// read back.
		ThemeInfo info = new ThemeInfo();
		info.uuid = id;
		info.version = version;
		info.path = file;
		Logger.d("registering theme %s with version %s", id, version);
		themeDb.storeThemeInfo(info);
	}

}
