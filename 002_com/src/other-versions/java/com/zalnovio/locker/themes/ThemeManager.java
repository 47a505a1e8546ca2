/*
 * Keeps the active theme and persists its id and install time in shared preferences under THEME_ID
 * and THEME_INSTALL. setCurrentTheme stores the theme's packed packages and preloads its
 * components. It then writes or clears those preferences and calls setLoadComplete. Finally it
 * runs ThemeChangedRunnable with the new and previous theme, on the UI thread when the context is
 * an Activity. lazyLoad subscribes to info changes and to readiness of bundled themes. Each info
 * change registers a new InfoReadyCallback with the info manager. getThemeId falls back to the
 * saved id while no theme object is set.
 */
package com.zalnovio.locker.themes;

import android.app.Activity;
import android.content.Context;

import com.zalnovio.locker.IPreloadable;
import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger.LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IBuilder;
import com.zalnovio.locker.components.IComponentDefinition;
import com.zalnovio.locker.components.IPackageManager;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.manager.events.IOnInfoChangedListener;
import com.zalnovio.locker.manager.info.IAppSettings;
import com.zalnovio.locker.manager.info.IInfoManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;

import java.io.InputStream;
import java.util.UUID;

public class ThemeManager extends LazyLoader implements IOnInfoChangedListener, IThemeManager{
	public static final String PREFERENCE_KEY = "THEME_ID";

	ITheme currentTheme;
	final IThemeLibrary themeLibrary;
	final IEventManager eventManager;
	/**
	 * Static and resolved when the class loads, so ServiceLocator must already provide
	 * IPreferencesManager by then; this lets getPreferenceThemeId work without an instance.
	 */
	static final IPreferencesManager preferencesManager;
	private final IPackageManager packageManager = (IPackageManager) ServiceLocator.getService(IPackageManager.class);
	private final IBuilder builder = (IBuilder) ServiceLocator.getService(IBuilder.class);
	
	
	static{
		preferencesManager = (IPreferencesManager)ServiceLocator.getService(IPreferencesManager.class);
	}
	
	public ThemeManager(){
		this.themeLibrary = (IThemeLibrary)ServiceLocator.getService(IThemeLibrary.class);
		this.eventManager = (IEventManager)ServiceLocator.getService(IEventManager.class);
	}
	
	public static UUID getPreferenceThemeId(){
		String id = preferencesManager.getStringSetting(Level.SHARED, PREFERENCE_KEY);
		// Null when nothing is saved; a saved value that is not a UUID makes UUID.fromString throw
		// IllegalArgumentException.
		return id != null ? UUID.fromString(id) : null;
	}
		
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.IThemeManager#getCurrentTheme()
	 */
	public ITheme getCurrentTheme() throws InvalidStateException{
		ensureValidState();
		return currentTheme;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.IThemeManager#getThemeId()
	 */
	public UUID getThemeId(){
		// Before any theme is set, the id persisted by an earlier setCurrentTheme is returned
		// instead.
		return currentTheme != null ? currentTheme.getId() : getPreferenceThemeId();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalnovio.locker.themes.IThemeManager#setCurrentTheme(com.zalnovio.locker.themes.ITheme)
	 */
	public void setCurrentTheme(ITheme newTheme){
		// old is null when the same instance is set again, so the change runnable then gets no
		// previous theme; setting theme A while A is current passes null as old.
		ITheme old = this.currentTheme != newTheme ? this.currentTheme : null; 
		this.currentTheme = newTheme;
		if (this.currentTheme != null){
			Logger.log(LogLevel.INFO, "theme set to " + newTheme.getId() + " version: " + newTheme.getVersion());
			
			for (Object item : this.currentTheme.getPackages()) {
				// Packages with no matching archive entry give a null stream and are not stored.
				InputStream stream = this.currentTheme.getPackageStream((IPackedPackage)item);
				if (stream != null)
					packageManager.storePackage((IPackedPackage)item, stream);
			}

			
			//Preload components in the theme
			for (Object item : this.currentTheme.getPreloadComponents()) {
				IComponentDefinition def = (IComponentDefinition)item;
				// Only definitions that build to a non-null IPreloadable are preloaded.
				IPreloadable preloadItem = (IPreloadable)this.builder.Build(def, newTheme);
				if (preloadItem != null)
					preloadItem.preload();
			}
		}
		
		//If new theme is null, we are unsetting the theme, remove it from preferences
		if (newTheme != null){
			// The id is saved as the UUID's string form, which getPreferenceThemeId parses back.
			preferencesManager.saveString(Level.SHARED, PREFERENCE_KEY, newTheme.getId().toString());
			// Install time is epoch milliseconds; getThemeInstallTime returns -1 once this key is
			// cleared or was never written.
			preferencesManager.saveLong(Level.SHARED, "THEME_INSTALL", System.currentTimeMillis());
		}
		else{			
			preferencesManager.clear(Level.SHARED, PREFERENCE_KEY);
			preferencesManager.clear(Level.SHARED, "THEME_INSTALL");
		}
		
		// Reached both when setting and when clearing a theme, and always before the change
		// runnable runs.
		this.setLoadComplete(null);
		
		IContextProvider ctxProvider = (IContextProvider)ServiceLocator.getService(IContextProvider.class);
		Context context = ctxProvider.getContext();
		
		// The runnable receives both the new theme, which may be null, and the previous one
		// computed above.
		Runnable runnable = new ThemeChangedRunnable(this, newTheme, old);
		if (context instanceof Activity){
			Activity activity = (Activity)context;
			activity.runOnUiThread(runnable);
		} else{
			runnable.run();
		}
	}

	public long getThemeInstallTime(){
		return preferencesManager.getLongSetting(Level.SHARED, "THEME_INSTALL", -1);
	}
	
	protected void downloadTheme(UUID themeId, double version){
		// The callback keeps a reference to this manager so the download result can be handled
		// here.
		this.themeLibrary.downloadTheme(themeId, version, new DownloadCallback(this));
	}
	
	@Override
	protected void lazyLoad() {
		IEventManager manager = (IEventManager) ServiceLocator.getService(IEventManager.class);
		// Info-change events are only heard after lazyLoad has run.
		manager.addOnInfoChangedListener(this, -1);
		IBundledThemesExtractor ext = (IBundledThemesExtractor)ServiceLocator.getService(IBundledThemesExtractor.class);
		ext.registerReadyCallback(new ThemesReadyCallback(this));
	}

	final void registerInfoCallback() {
		final IInfoManager infoManager = (IInfoManager) ServiceLocator.getService(IInfoManager.class);
		InfoReadyCallback callback = new InfoReadyCallback(this, infoManager);
		// Each call registers a separate callback, so every settings change adds one more to the
		// info manager.
		infoManager.registerReadyCallback(callback);
	}

	@Override
	public void onChange(IAppSettings newSettings) {
		registerInfoCallback();
	}
}
