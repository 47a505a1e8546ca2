/*
 * Tracks the active locker theme, restores it from the theme library at startup and moves to
 * whatever theme and version the app settings name, downloading it when it is missing or older.
 * lazyLoad resolves the services and publishes theme parameters to the params provider. It then
 * waits for bundled-theme extraction before loading the stored theme id, and ensureLatestTheme
 * waits for the info manager before comparing settings with the current theme. setCurrentTheme
 * stores packages, preloads components, then fires the change event, persists the id and marks
 * loading complete, rolling back and retrying on failure. A static set keyed by id and version
 * blocks duplicate downloads.
 */
package com.zalnovio.locker.themes;

import android.app.Activity;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.IPreloadable;
import com.zalnovio.locker.components.ISelector;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.components.info.IAppSettings;
import com.zalnovio.locker.components.info.IInfoManager;
import com.zalnovio.locker.components.info.IThemeSettingsInfo;
import com.zalnovio.locker.manager.IBuilder;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IEventManager.Executor;
import com.zalnovio.locker.manager.ILockerManager;
import com.zalnovio.locker.components.IPackageManager;
import com.zalnovio.locker.manager.IParamsProvider;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.manager.events.IOnThemeChangedListener;
import com.zalnovio.locker.reports.ActionReport;
import com.zalnovio.locker.reports.IReportManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;

import java.io.InputStream;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager extends LazyLoader implements IThemeManager, IOnInfoChangedListener {
	public static final String PREFERENCE_KEY = "THEME_ID";
	static final String INSTALL_PREFERENCE_KEY = "THEME_INSTALL";
	
	/**
	 * Resolved once when the class is initialised, so the preferences service must already be
	 * registered with ServiceLocator before ThemeManager is first touched.
	 */
	private static final IPreferencesManager mPreferences = ServiceLocator.getService(IPreferencesManager.class);
	/**
	 * After five consecutive failures inside the apply runnable, the rollback path stops calling
	 * ensureLatestTheme; failedTries returns to 0 after any successful apply.
	 */
	private static final int MAX_FAILS = 5;
	/**
	 * Static and shared by every instance, and always accessed while synchronized on itself;
	 * entries are "id_version" keys of downloads in flight.
	 */
	private static final HashSet<String> currentDownloads = new HashSet<String>(4);
	
	static final String SERVICE_KEY = "INFO";
	static final String REPORT_ACTION = "themeChange"; 
	
	private IThemeLibrary mThemeLibrary;
	private IEventManager mEventManager;
	private IPackageManager mPackageManager;
	private IBuilder mBuilder;
	private ITheme mTheme;
	private int failedTries = 0;
	
	/**
	 * Returns null when no id was ever saved; UUID.fromString throws IllegalArgumentException if
	 * the stored string is not a valid UUID.
	 */
	public static UUID getPreferenceThemeId() {
		String idStr = mPreferences.getStringSetting(Level.SHARED, PREFERENCE_KEY);
         
         UUID id = null;
         if ( idStr != null ) {
	         id = UUID.fromString(idStr);
         }
         return id;
	}
	
	public ITheme getCurrentTheme() throws InvalidStateException {
		ensureValidState();
		return mTheme;
	}
	
	/**
	 * Prefers the in-memory theme, so before any theme is applied this returns the last persisted
	 * id instead.
	 */
	public UUID getThemeId() {
		UUID id = null;
		if ( mTheme != null ) {
			id = mTheme.getId();
		} else {
			 String idStr = mPreferences.getStringSetting(Level.SHARED, PREFERENCE_KEY);
			 
	         if ( idStr != null ) {
	        	 id = UUID.fromString(idStr);
	         }
		}
		return id;
	}
	
	/**
	 * Only failures inside the runnable below are rolled back; the package and preload loops run
	 * earlier on the caller's thread, after mTheme has already been replaced.
	 */
	public void setCurrentTheme(final ITheme theme) {
		final ITheme oldTheme = mTheme;
		mTheme = theme;
		// Captured now so the old theme's items can be disposed later inside the runnable.
		final IBuilder builder = ServiceLocator.getService(IBuilder.class);
		
		if ( mTheme != null ) {
			
			Logger.log(LogLevel.INFO, "theme set to " + theme.getId() + " version: " + theme.getVersion() );
			
			//first store all packages in the package manager
			for (IPackedPackage pack : mTheme.getPackages()) {
				InputStream packStream = mTheme.getPackageStream(pack);
				// Packages whose stream is null are skipped rather than stored.
				if ( packStream != null ) {
					mPackageManager.storePackage(pack, packStream);
				}
			}
			
			//then pre-load all components 
			for (IComponentDefinition componentDefinition : mTheme.getPreloadComponents()) {
				// Every preload definition must build to an IPreloadable or this cast throws
				// ClassCastException; a null build result is skipped.
				IPreloadable component = (IPreloadable) mBuilder.Build(componentDefinition, theme);
				if ( component != null ) {
					component.preload();
				}
			}
		}
		
		// Persists the id and the current time as install time; a null theme clears both keys, so
		// getThemeInstallTime then returns -1.
		final Runnable complete = new Runnable() {
			public void run() {
				if ( theme != null ) {
					mPreferences.saveString(Level.SHARED, PREFERENCE_KEY, theme.getId().toString());
					mPreferences.saveLong(Level.SHARED, INSTALL_PREFERENCE_KEY, System.currentTimeMillis());
				} else {
					mPreferences.clear(Level.SHARED, PREFERENCE_KEY);
					mPreferences.clear(Level.SHARED, INSTALL_PREFERENCE_KEY);
				}
				setLoadComplete(null);
			};	
		};
		// When there is no activity, the runnable runs synchronously on the calling thread.
		Activity context = ServiceLocator.getService(ILockerManager.class).getContext();
		
		//call notify in UI thread if possible,
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					//notify event on main thread
					onThemeChanged(theme);
					//complete the process and save to preferences
					complete.run();
					// Reset only once the event has fired and preferences are saved.
					failedTries = 0;
					if ( theme != null ) {
						mThemeLibrary.clearOldThemes(theme.getId(), theme.getVersion());
						if ( oldTheme != null ) {
							//now that the new theme has been set, dispose all items of the old theme.
							builder.disposeThemeItems(oldTheme);
						}
					} 
				} catch ( Throwable th ) {
					Logger.log(LogLevel.ERROR, th);
					Logger.log(LogLevel.WARNING, "Failed to load the theme, rolling back");
					// mTheme goes back to the previous theme and the new one is removed from the
					// library, then ensureLatestTheme re-evaluates the settings. Example: the
					// fifth failure makes failedTries 5, 5 >= 5, so it returns without another
					// retry.
					mTheme = oldTheme;
					if ( theme != null ) {
						mThemeLibrary.removeTheme(theme.getId(), theme.getVersion());
					}
					
					//retry until MAX_FAILS attempts have failed
					failedTries++;
					if ( failedTries >= MAX_FAILS ) {
						return;
					}
					ensureLatestTheme();
				}
			}
		};
		
		if ( context != null ) {
			// runOnUiThread runs immediately when already on the UI thread and otherwise posts to
			// it.
			context.runOnUiThread(runnable);
		} else {
			runnable.run();
		}
	}
	
	public long getThemeInstallTime() {
		return mPreferences.getLongSetting(Level.SHARED, INSTALL_PREFERENCE_KEY, -1L);
	}
	
	protected void downloadTheme(final UUID id, final double version) {
		// For version 2.0 the key is the UUID text followed by "_2.0", since %s formats the double
		// through its toString.
		final String key = String.format("%s_%s", id, version);
		synchronized(currentDownloads) {
			// A second request for the same id and version returns here while the first is in
			// flight; both callbacks remove the key in finally so a later request can retry.
			if ( currentDownloads.contains(key) ) {
				return;
			}
			currentDownloads.add(key);
		}
		
		mThemeLibrary.downloadTheme(id, version, new ICallback<ITheme, Exception>() {
			public void callback(final ITheme value) {
				//invoke set current theme.
				try {
					setCurrentTheme(value);
					//report the theme change
					JSONObject reportArgs = new JSONObject();
					try {
						reportArgs.put("id", value.getId());
						reportArgs.put("version", value.getVersion());
					} catch (JSONException e) {
						//should never happen
						Logger.log(LogLevel.ERROR, e);
					}
					
					IReportManager reportManager = ServiceLocator.getService(IReportManager.class);
					// The change is reported only after setCurrentTheme returns, and flush is
					// called straight after queuing it.
					reportManager.reportAction(new ActionReport(REPORT_ACTION, reportArgs));
					reportManager.flush();
				} finally {
					synchronized(currentDownloads) {
						currentDownloads.remove(key);
					}
				}
			}
			
			public void error(Exception error) {
				try {
					onThemeFetchError(error);
				} finally {
					synchronized(currentDownloads) {
						currentDownloads.remove(key);
					}
				}
			}
		});		
	}
	
	@Override
	protected void lazyLoad() {
		//expose the current theme's parameters through the params provider
		IParamsProvider manager = ServiceLocator.getService(IParamsProvider.class);
		manager.registerSelector(new ISelector<JSONObject[]>() {
			public JSONObject[] Select() {
				try {
					// Until the load state is Ready this selector yields an empty array;
					// afterwards it yields one object built from the current theme's parameters.
					if ( getReadyState() == ILazyLoader.ReadyState.Ready ) {
						ITheme theme = getCurrentTheme();
						return new JSONObject[] {new JSONObject(theme.getParameters())};
					}
				} catch (InvalidStateException e) { 
					//should never happen
					Logger.log(LogLevel.ERROR, e);
				}
				return new JSONObject[0];
			}
		});
		
		mThemeLibrary = ServiceLocator.getService(IThemeLibrary.class);
		mEventManager = ServiceLocator.getService(IEventManager.class);
		mPackageManager = ServiceLocator.getService(IPackageManager.class);
		mBuilder = ServiceLocator.getService(IBuilder.class);
		// Registers this instance as an info-changed listener, so onChange re-runs
		// ensureLatestTheme when the settings change.
		mEventManager.addEvent(IOnInfoChangedListener.class, this, -1);
		
		IBundledThemesExtractor bundledThemesExtractor = ServiceLocator.getService(IBundledThemesExtractor.class);
		bundledThemesExtractor.registerReadyCallback(new ICallback<Boolean, Exception>() {
			public void callback(Boolean ready) {
				
				try {
					//if the extraction is not ready, return
					if ( ready == Boolean.FALSE ) {
						return;
					}
					
					//try to load the current theme from local storage (and only set the current theme if a theme was found)
					UUID currentThemeId = getThemeId();
					if ( currentThemeId != null ) {
						ITheme theme  = mThemeLibrary.getTheme(currentThemeId);
						if ( theme != null ) {
							setCurrentTheme(theme);
						}
					}
				} finally {
					ensureLatestTheme();
				}
			}
			
			public void error(Exception error) {	
				// Extraction failure does not block loading; the settings check still runs.
				ensureLatestTheme();
			}
		});
	}
	
	/**
	 * Defers until the info manager is ready, then decides from the settings. Example: settings
	 * ask for version 3.0 while the current theme of that id is 2.5, so 2.5 >= 3.0 fails and the
	 * theme is downloaded; at 3.0 with mTheme set nothing changes.
	 */
	private void ensureLatestTheme() {
		//register for callback
		final IInfoManager manager = ServiceLocator.getService(IInfoManager.class);
		manager.registerReadyCallback(new ICallback<Boolean, Exception>() {
			
			public void callback(Boolean success) {
				try {
					if ( success == Boolean.FALSE) {
						//return without completing the load
						return;
					} 
					
					IAppSettings appSettings = manager.getSettings();
					IThemeSettingsInfo themeInfo = appSettings.getThemeInfo();
					
					if ( themeInfo.getId() == null ) {
						//no theme is configured in the settings
						if ( mTheme == null ) {
							// With no configured theme and none active, applying null fires a null
							// change event and clears the saved id and install time.
							setCurrentTheme(null);
						} else {
							//a theme is already set, just complete the load.
							setLoadComplete(null);
						}
					} else {
						UUID id;
						double version;
						ITheme theme = null;
						try {
							id = themeInfo.getId();
							version = themeInfo.getVersion();
							
							//if mTheme isn't null, try to load from it
							theme = mTheme != null ? mTheme : (id != null ? mThemeLibrary.getTheme(id) : null);
							 
							//if the theme isn't loaded or the loaded version is lower than requested, download.
							if ( theme != null && theme.getId().equals(id) && theme.getVersion() >= version) {
								//if mTheme is null, it means that it wasn't set yet:
								//In this case, fire a theme change.
								if ( mTheme == null ) {
									setCurrentTheme(theme);
								} 
							} else {
								downloadTheme(id, version);
							}
						} catch (Exception e) {
							Logger.log(LogLevel.ERROR, e);
						}
					}
				} catch (InvalidStateException e) {
					// should never happen!
					Logger.log(LogLevel.ERROR, e);
				}
			}
			
			public void error(Exception error) {	
				// An info-manager failure goes through the same fallback as a failed download.
				onThemeFetchError(error);
			}
		});
	}
	
	private void onThemeFetchError(Exception ex) {
		// Completes the load with the error first; when no theme is active it then falls back to
		// the theme whose id was last saved.
		setLoadComplete(ex);
		Logger.log(LogLevel.ERROR, ex);
		if ( mTheme == null ) {
			// mTheme is null here, so getThemeId reads the id from preferences.
			ITheme theme = mThemeLibrary.getTheme(getThemeId());
			if ( theme != null ) { 
				setCurrentTheme(theme);
			} else {
				// Listeners are still notified, with null, when no stored theme can be found.
				onThemeChanged(null);
			}
		}
	}
	
	
	private void onThemeChanged(final ITheme theme) {
		// The same theme object, possibly null, is handed to every registered theme listener.
		mEventManager.fireEvent(IOnThemeChangedListener.class, new Executor<IOnThemeChangedListener>() {
			public void Execute(IOnThemeChangedListener event) {
				event.onThemeChanged(theme);
			}
		});
	}

	private JSONObject getThemeArgs() {
		UUID themeId = getThemeId();
		JSONObject jArgs = new JSONObject();
		// The result is an empty object when no theme id is known, otherwise it carries only
		// GLOBAL_THEME.
		if ( themeId != null ) {
			try {
				jArgs.put("GLOBAL_THEME", themeId);
			} catch (JSONException e) { 
				Logger.log(LogLevel.ERROR, e.getMessage());
			}
		}
		return jArgs;
	}
	
	
	//Called when the app settings change
	public void onChange(IAppSettings settings) {
		// The passed settings are ignored; ensureLatestTheme reads them afresh from the info
		// manager.
		ensureLatestTheme();
	}
}
