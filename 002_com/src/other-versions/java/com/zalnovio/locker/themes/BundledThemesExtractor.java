/*
 * Extracts bundled themes from app assets once per app version, registers them in the theme
 * library, then settles which theme is active. lazyLoad reads themes.json and copies every entry
 * that fits the screen and is newer than the installed copy. It sets the manifest default only
 * when no theme was chosen before, records the app version, and swaps the current theme for a
 * newer installed copy of the same id. setLoadComplete is called on every exit, with the exception
 * when manifest processing fails.
 */
package com.zalnovio.locker.themes;

import android.content.res.AssetManager;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.Logger$LogLevel;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ILazyLoader$ReadyState;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.IContextProvider;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager$Level;
import com.zalnovio.locker.phone.IDeviceInfo;
import com.zalnovio.locker.themes.library.IThemeLibrary;
import com.zalnovio.locker.themes.library.ThemeLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundledThemesExtractor extends LazyLoader implements IBundledThemesExtractor {
	
	private final IPreferencesManager preferences = ServiceLocator.getService(IPreferencesManager.class);

	@Override
	protected void lazyLoad() {
		final int appVersion = ServiceLocator.getService(IDeviceInfo.class).getAppVersion();
		// Example: stored 12 with app 13 runs extraction and then saves 13, so later starts with
		// app 13 skip it.
		final int bundlesExtractedVersion = preferences.getIntSetting(IPreferencesManager$Level.SHARED, "bundles_extracted_version", 0);
		
		// don't run extraction logic if this is not the first run of the new version
		if (appVersion <= bundlesExtractedVersion) {
			setLoadComplete(null);
			return;
		}
		
		Logger.d("first run of this version, extracting bundled themes");
		
		final IThemeLibrary library = ServiceLocator.getService(IThemeLibrary.class);
		final IDeviceInfo devInfo = ServiceLocator.getService(IDeviceInfo.class);
		final int screenWidth = devInfo.getDisplayWidth();
		final int screenHeight = devInfo.getDisplayHeight();
		final IContextProvider contextProvider = ServiceLocator.getService(IContextProvider.class);
		final AssetManager assets = contextProvider.getContext().getAssets();
		final String themesConfigFile = "themes.json";
		String defaultThemeIdString = null;
		try {
			final InputStream is = assets.open(themesConfigFile);
			final byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			final String config = new String(buffer);
			final JSONObject manifest = new JSONObject(config);
			// default is optional; without it no theme id is written below.
			defaultThemeIdString = manifest.optString("default", null);
			final JSONArray themes = manifest.optJSONArray("themes");
			if (themes != null) {
				for (int i = 0; i < themes.length(); i++) {
					final JSONObject themeEntry = themes.optJSONObject(i);
					if (themeEntry == null) {
						continue;
					}
					// Entries without a resolution fit every device; with one, both sizes must
					// equal the screen, so 720x1280 is skipped on a 1080x1920 screen.
					final JSONObject resolution = themeEntry.optJSONObject("resolution");
					if (resolution != null) {
						final int resolutionWidth = resolution.getInt("width");
						final int resolutionHeight = resolution.getInt("height");
						if (resolutionWidth != screenWidth || resolutionHeight != screenHeight) {
							continue;
						}
					}
					extractTheme(themeEntry, assets, library);
				}
			}
		} catch (Exception e) {
			// Any failure ends the remaining entries and returns before the version is saved, so
			// the next start tries again.
			setLoadComplete(e);
			return;
		}
		
		// if a default theme should be set, but there is already a different theme set, don't change it
		final UUID prevTheme = ThemeManager.getPreferenceThemeId();
		if (prevTheme == null && defaultThemeIdString != null) {
			preferences.saveString(IPreferencesManager$Level.SHARED, "THEME_ID", defaultThemeIdString);
		}

		// Reached only when the manifest was processed without an exception.
		preferences.saveInt(IPreferencesManager$Level.SHARED, "bundles_extracted_version", appVersion);

		// if prev theme was set and extracted, check version against current version
		if (prevTheme != null) {
			final Double installedVersion = library.getInstalledVersion(prevTheme);
			if (installedVersion != null) {
				Logger.d("latest theme version is %s, checking if swap needed", installedVersion);
				final IThemeManager themeManager = ServiceLocator.getService(IThemeManager.class);
				if (themeManager.getReadyState() == ILazyLoader$ReadyState.Ready) {
					try {
						final ITheme currentTheme = themeManager.getCurrentTheme();
						// Swap only when the active theme is the previously chosen one and older:
						// current 1.0 with 1.2 installed loads 1.2 from the library.
						if (currentTheme != null && prevTheme.equals(currentTheme.getId()) && currentTheme.getVersion() < installedVersion) {
							final ITheme newTheme = library.getTheme(prevTheme);
							if (newTheme != null) {
								themeManager.setCurrentTheme(newTheme);
							}
						}
					} catch (InvalidStateException e) {
						Logger.log(Logger$LogLevel.ERROR, e);
					}
				}
			}
		}

		setLoadComplete(null);
	}
	
	/**
	 * Skips a theme whose installed version is equal or newer, e.g. installed 2.0 against bundled
	 * 1.5. Otherwise it copies the asset to the library's versioned local file and registers it
	 * only when the copy returned a file.
	 */
	private static void extractTheme(JSONObject themeEntry, AssetManager assets, IThemeLibrary library) {
		final String assetPath = themeEntry.optString("location");
		// UUID.fromString throws on a missing or malformed id, which ends the whole loop in
		// lazyLoad.
		final UUID id = UUID.fromString(themeEntry.optString("id"));
		final double version = themeEntry.optDouble("version");
		Logger.d("extracting theme %s version %s from %s", id, version, assetPath);
		final Double installedVersion = library.getInstalledVersion(id);
		if (installedVersion != null && installedVersion >= version) {
			Logger.d("installed version is higher, no extract needed");
			return;
		}
		final File local = ThemeLibrary.getThemeLocalFile(id, version);
		final File copied = copyAsset(assets, assetPath, local);
		if (copied != null) {
			Logger.d("theme extracted to %s", copied);
			library.registerTheme(id, version, copied);
		}
	}
	
	/**
	 * Streams the asset into dest in 1024-byte chunks and returns dest, or null on any exception
	 * so the caller skips registration.
	 */
	private static File copyAsset(AssetManager assets, String src, File dest) {
		try {
			// Copy from assets
			InputStream is = assets.open(src);
			FileOutputStream out = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			return dest;
		} catch (Exception e) {
		}		
		return null;
	}
}
