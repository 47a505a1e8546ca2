/*
 * Links the remote theme catalogue with local storage of theme packages. Listing, search and
 * paging all send a service request and pass the reply through themeCallback, which parses it into
 * an item collection of ThemeInfo. downloadTheme waits for the service map to be ready, resolves
 * the download URL, fetches the package, renames it to a per-id-and-version file and records it in
 * the themes table. Lookups, registration and removal all go through that table.
 */
package com.zalnovio.locker.themes.library;

import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.Builder;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IItemCollection;
import com.zalnovio.locker.components.ItemCollection;
import com.zalnovio.locker.components.Selector;
import com.zalnovio.locker.components.downloaders.CachableDownloader;
import com.zalnovio.locker.manager.IDBManager;
import com.zalnovio.locker.manager.IDownloadManager;
import com.zalnovio.locker.manager.IDownloadManager.CacheModes;
import com.zalnovio.locker.manager.IDownloadManager.IDownloadListener;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.IScheduler.Level;
import com.zalnovio.locker.manager.IServiceExecutor;
import com.zalnovio.locker.manager.IServiceExecutor.ServiceRequest;
import com.zalnovio.locker.manager.IServiceExecutor.ServiceResponse;
import com.zalnovio.locker.manager.IServiceMap;
import com.zalnovio.locker.themes.ITheme;
import com.zalnovio.locker.themes.ThemeDB;
import com.zalnovio.locker.themes.ZipTheme;

import java.io.File;
import java.net.URL;
import java.util.InputMismatchException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLibrary implements IThemeLibrary {

	/**
	 * Keys looked up in the service map or executor: one for a single theme download, one for
	 * listing and one for search.
	 */
	final static String SERVICE_KEY = "THEME";
	final static String LIBRARY_SERVICE_KEY = "THEME_LIBRARY";
	final static String LIBRARY_SEARCH_SERVICE_KEY = "THEME_LIBRARY_SEARCH";
	final static String CATEGORY = "themes";

	final IServiceMap serviceMap;
	final IDBManager dbManager;
	ThemeDB themeDB;

	public ThemeLibrary() {
		serviceMap = ServiceLocator.getService(IServiceMap.class);
		dbManager = ServiceLocator.getService(IDBManager.class);
		// The "themes" table must be a ThemeDB, or this cast throws ClassCastException.
		themeDB = (ThemeDB) dbManager.getTable("themes");
	}

	public Double getInstalledVersion(UUID id) {
		ThemeDB.ThemeInfo themeInfo = themeDB.getThemeInfo(id);
		// Boxed so that a theme with no stored record yields null rather than a version number.
		return themeInfo != null ? themeInfo.version : null;
	}

	public ITheme getTheme(UUID id) {
		ThemeDB.ThemeInfo themeInfo = themeDB.getThemeInfo(id);
		return themeInfo != null ? ZipTheme.fromFile(themeInfo.path) : null;
	}

	public static File getThemeLocalFile(ITheme theme) {
		return getThemeLocalFile(theme.getId(), theme.getVersion());
	}

	public static File getThemeLocalFile(UUID id, double version) {
		File root = CachableDownloader.getRootDir(CATEGORY);
		root.mkdirs();
		// The name joins id, version and apk with dots; a double version of 2 prints as 2.0,
		// giving <id>.2.0.apk. mkdirs first makes sure the folder exists.
		return new File(root, id + "." + version + ".apk");
	}

	public void downloadTheme(final UUID id, final double version, final ICallback<ITheme, Exception> callback) {
		Logger.log(LogLevel.INFO, "Requesting download of theme " + id + " version: " + version);

		final JSONObject jArgs = new JSONObject();

		try {
			jArgs.put("id", id.toString());
			jArgs.put("version", version);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e.getMessage());
		}

		// The download starts only from the readiness callback; a value of Boolean.FALSE returns
		// without calling the caller's callback.
		serviceMap.registerReadyCallback(new ICallback<Boolean, Exception>() {
			public void callback(Boolean value) {
				if (value == Boolean.FALSE)
					return;

				try {
					// jArgs, holding id and version, is passed when resolving the THEME service
					// URL; a missing entry is reported through callback.error.
					final IServiceMap.ServiceUrl serviceUrl = serviceMap.getServiceUrl(SERVICE_KEY, jArgs);

					if (serviceUrl == null) {
						callback.error(new Exception("Could not find service " + SERVICE_KEY + " in Service map"));
						return;
					}

					IDownloadManager downloadManager = ServiceLocator.getService(IDownloadManager.class);
					downloadManager.downloadFileAsync(serviceUrl.url, CacheModes.CACHE, 3, CATEGORY, new IDownloadListener<File>() {

						public void downloadProgress(URL url, long totalBytes, long bytes) {
						}

						// The file must load as a ZipTheme, and the loaded theme's own id and
						// version, not the requested ones, name the target file and the table
						// record.
						public boolean downloadComplete(URL url, File result, Integer expires) {
							try {
								ITheme theme = ZipTheme.fromFile(result);
								if (theme == null) {
									callback.error(new Exception("Error loading theme"));
									return false;
								}
								File target = getThemeLocalFile(theme);

								// When the rename succeeds, the theme is reloaded from the renamed
								// file.
								if (result.renameTo(target))
									theme = ZipTheme.fromFile(target);

								registerTheme(theme.getId(), theme.getVersion(), target);
								callback.callback(theme);
							} catch (Exception e) {
								callback.error(e);
							}
							return false;
						}

						public void downloadError(URL url, Exception e) {
							Exception exception = new Exception("Error downloading theme from " + serviceUrl.url, e);
							Logger.log(LogLevel.ERROR, e);
							callback.error(exception);
						}
					});
				} catch (Exception e) {
					Logger.log(LogLevel.ERROR, e.getMessage());
					callback.error(e);
				}
			}

			public void error(Exception exception) {
				callback.error(exception);
			}
		});
	}

	/**
	 * Deletes, through the scheduler under the name clearOldThemes, the files of each version that
	 * themeDB.getThemeVersions returns for this id and toVersion. A failed delete is logged and
	 * the loop moves on; no table records are removed here.
	 */
	public void clearOldThemes(final UUID id, final double toVersion) {
		IScheduler scheduler = ServiceLocator.getService(IScheduler.class);

		scheduler.schedule(Level.General, 5000, null, "clearOldThemes", new ICallback<Object, Exception>() {
			public void callback(Object value) {
				for (ThemeDB.ThemeInfo theme : themeDB.getThemeVersions(id, toVersion)) {
					try {
						Logger.log(LogLevel.INFO, "Removing old theme " + theme.uuid + " (version " + theme.version + ")");
						theme.path.delete();
					} catch (Exception e) {
						Logger.log(Logger.LogLevel.ERROR, e);
					}
				}
			}

			public void error(Exception exception) {
			}
		});
	}

	/**
	 * Sends take and query as selector args to the search service; getThemes below sends only take
	 * to the listing service.
	 */
	public void searchThemes(String query, int maxItems, ICallback<IItemCollection<IThemeInfo>, Exception> callback) {
		JSONObject args = new JSONObject();
		try {
			args.put("take", maxItems);
			args.put("query", query);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		getThemes(LIBRARY_SEARCH_SERVICE_KEY, args, callback);
	}

	public void getThemes(int maxItems, ICallback<IItemCollection<IThemeInfo>, Exception> callback) {
		JSONObject args = new JSONObject();
		try {
			args.put("take", maxItems);
		} catch (JSONException e) {
			Logger.log(LogLevel.ERROR, e);
		}
		getThemes(LIBRARY_SERVICE_KEY, args, callback);
	}
	
	/**
	 * Adapts a raw service response into an item collection. The result must be a JSONObject;
	 * otherwise an InputMismatchException goes to the callback. A ThemeInfo that fails to parse is
	 * logged and built as null, so that exception never reaches ItemCollection.
	 */
	static ICallback<ServiceResponse,Exception> themeCallback(final ICallback<IItemCollection<IThemeInfo>, Exception> callback) {
		return new ICallback<ServiceResponse,Exception>() {
			public void callback(ServiceResponse response) {
				Object value = response.result;
				if(value instanceof JSONObject) {
					try {
						ItemCollection<IThemeInfo> themes = new ItemCollection<IThemeInfo>((JSONObject)value, new Builder<JSONObject,IThemeInfo>(){
	
							public IThemeInfo build(JSONObject object) {
								IThemeInfo info = null;
								try {
									info = new ThemeInfo(object);
								} catch(Exception e) {
									Logger.log(LogLevel.ERROR, e);
								}
								return info;
							}
						});
						callback.callback(themes);
					} catch (Exception ex) {
						Logger.log(LogLevel.ERROR, ex);
						callback.error(ex);
					}
				} else {
					Exception ex = new InputMismatchException("Result was not a json object");
					Logger.log(LogLevel.ERROR, ex);
					callback.error(ex);
				}
			}
			public void error(Exception exception) {
				callback.error(exception);
			}
		};
	}

	/**
	 * Runs the keyed service with Level.No_Schedule and sends its reply through themeCallback; an
	 * exception thrown while starting the call goes to the callback.
	 */
	static void getThemes(String service_key, JSONObject args, ICallback<IItemCollection<IThemeInfo>, Exception> callback) {
		IServiceExecutor serviceExecutor = ServiceLocator.getService(IServiceExecutor.class);
		try {
			serviceExecutor.executeService(
				service_key,
				Selector.Selector(args),
				null,
				themeCallback(callback),
				Level.No_Schedule
			);
		}
		catch(Exception e) {
			Logger.log(LogLevel.ERROR, e);
			callback.error(e);
		}
	}

	/**
	 * Fetches the next page with a GET on the URL the collection reports from getNext, then parses
	 * it the same way as the first page.
	 */
	public void getNextThemes(IItemCollection<IThemeInfo> themes, ICallback<IItemCollection<IThemeInfo>, Exception> callback) {
		IServiceExecutor serviceExecutor = ServiceLocator.getService(IServiceExecutor.class);
		try {
			serviceExecutor.executeService(
				new ServiceRequest(
					themes.getNext(),
					"GET",
					null,
					null,
					null,
					1
				),
				themeCallback(callback)
			);
		}
		catch(Exception e) {
			Logger.log(LogLevel.ERROR, e);
			callback.error(e);
		}
	}
	
	/**
	 * Stores the package location for this id and version in the themes table, where getTheme and
	 * getInstalledVersion read it back.
	 */
	public void registerTheme(UUID id, double version, File path) {
		ThemeDB.ThemeInfo tInfo = new ThemeDB.ThemeInfo();
		tInfo.uuid = id;
		tInfo.version = version;
		tInfo.path = path;
		Logger.d("registering theme %s with version %s", id, version);
		themeDB.storeThemeInfo(tInfo);
	}

	/**
	 * Deletes only the stored file for this exact version, and no table record is removed here. A
	 * missing record does nothing, and failures are logged.
	 */
	public void removeTheme(UUID id, double version) {
		try {
			ThemeDB.ThemeInfo info = themeDB.getThemeInfo(id, version);
			if (info != null)
				info.path.delete();
		} catch (Exception e) {
			Logger.log(Logger.LogLevel.ERROR, e);
		}
	}
}
