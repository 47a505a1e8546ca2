/*
 * Copies the themes bundled in the app's assets into the theme library once per app version, as
 * the lazy-load step of a LazyLoader. lazyLoad compares the app version with the last extracted
 * version kept in shared preferences and reads themes.json from the assets. It skips themes whose
 * resolution range excludes the display, then copies and registers each remaining theme whose
 * bundled version is newer than the installed one. It then picks a theme when none is selected. If
 * the selected theme is already loaded by a ready theme manager and a newer version is now
 * installed, it swaps that version in. Completion or failure is reported through setLoadComplete.
 */
package com.zalnovio.locker.themes;

import android.content.res.AssetManager;

import com.zalnovio.locker.InvalidStateException;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.ILazyLoader;
import com.zalnovio.locker.components.LazyLoader;
import com.zalnovio.locker.manager.IDeviceInfo;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.themes.library.IThemeLibrary;
import com.zalnovio.locker.themes.library.ThemeLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @see IBundledThemesExtractor
 *
 */
public class BundledThemesExtractor extends LazyLoader implements IBundledThemesExtractor {

    private static final String THEMES_MANIFEST = "themes.json";
    /**
     * Shared preference holding the app version whose bundled themes were last extracted.
     */
    private static final String EXTRACTED_VERSION_KEY = "bundles_extracted_version";

    private final IPreferencesManager mPreferences;
    /**
     * Ids of themes copied in this run only; they form the pool for a random choice when the
     * manifest names no default.
     */
    private ArrayList<UUID> mExtractedThemes;

    public BundledThemesExtractor() {
        // Looked up at construction, so the preferences manager must be registered in the
        // ServiceLocator before this object is created.
        mPreferences = ServiceLocator.getService(IPreferencesManager.class);
        mExtractedThemes = new ArrayList<UUID>();
    }

    @Override
    protected void lazyLoad() {

        // should we load bundles?
        IDeviceInfo deviceInfo = ServiceLocator.getService(IDeviceInfo.class);
        int version = deviceInfo.getAppVersion();
        // The default of -1 is below any real version, so a fresh install always extracts.
        // Example: app version 12 with stored 12 completes at once, while stored 11 extracts.
        int extracted = mPreferences.getIntSetting(IPreferencesManager.Level.SHARED, EXTRACTED_VERSION_KEY, -1);
        if (version <= extracted) {
            setLoadComplete(null);
            return;
        }
        else {
            Logger.d("first run of this version, extracting bundled themes");
        }

        IThemeLibrary library = ServiceLocator.getService(IThemeLibrary.class);

        int screenWidth  = deviceInfo.getDisplayWidth();
        int screenHeight = deviceInfo.getDisplayHeight();

        IContextProvider provider = ServiceLocator.getService(IContextProvider.class);
        // Assets come from the context registered as IContextProvider, so that provider must exist
        // before loading starts.
        AssetManager mgr = provider.getContext().getAssets();

        String defaultTheme = null;
        JSONObject manifest = null;
        try  {

            // load the json manifest
            InputStream open = mgr.open(THEMES_MANIFEST);
            byte[] data = new byte[open.available()];
            open.read(data);
            open.close();
            String manifestJson = new String(data);
            manifest = new JSONObject(manifestJson);

            // which theme should be default?
            defaultTheme = manifest.optString("default", null);

            // extract the themes
            JSONArray themes = manifest.optJSONArray("themes");
            if (themes != null) {
                for (int i = 0; i < themes.length(); i++) {
                    JSONObject themeDefinition = themes.optJSONObject(i);
                    if (themeDefinition == null)
                        continue;

                    // check if we should use this theme on this machine
                    JSONObject resolution = themeDefinition.optJSONObject("resolution");
                    if (resolution != null) {
                        // Missing bounds default to 0, so a theme passes only if its resolution
                        // object gives all four bounds. Example: {minWidth:480,maxWidth:800}
                        // without heights fails on a 600x1024 screen, because 1024 > maxHeight 0.
                        int minW = resolution.optInt("minWidth", 0);
                        int maxW = resolution.optInt("maxWidth", 0);
                        int minH = resolution.optInt("minHeight", 0);
                        int maxH = resolution.optInt("maxHeight", 0);
                        // The bounds are inclusive: a screen 480 wide passes both minWidth 480 and
                        // maxWidth 480.
                        if (screenWidth < minW || screenWidth > maxW ||
                            screenHeight < minH || screenHeight > maxH)
                        {
                            // theme doesn't support this resolution
                            continue;
                        }
                    }

                    // if screen size is ok, or unspecified, extract theme
                    extractTheme(themeDefinition, mgr, library);
                }
            }
        }
        catch (Exception e) {
            // Any failure, including an invalid theme id in extractTheme, ends the load with the
            // error. The version is not saved, so the next load retries the whole extraction.
            setLoadComplete(e);
            return;
        }

        // is there a currently selected theme?
        UUID preferredTheme = ThemeManager.getPreferenceThemeId();
        if (preferredTheme == null) {
            if (defaultTheme != null) {
                // use the default theme set in manifest
                mPreferences.saveString(IPreferencesManager.Level.SHARED, "THEME_ID", defaultTheme);
            }
            else if (mExtractedThemes.size() > 0)
            {
                // no default, choose a random one!
                int chosenTheme = (int)(Math.random() * mExtractedThemes.size());
                UUID uuid = mExtractedThemes.get(chosenTheme);
                mPreferences.saveString(IPreferencesManager.Level.SHARED, "THEME_ID", uuid.toString());
            }
        }

        // save new version
        mPreferences.saveInt(IPreferencesManager.Level.SHARED, EXTRACTED_VERSION_KEY, version);

        // should we also update the actual theme?
        if (preferredTheme != null) {
            Double installedVersion = library.getInstalledVersion(preferredTheme);
            if (installedVersion != null) {
                Logger.d("latest theme version is %s, checking if swap needed", installedVersion);
                IThemeManager themeManager = ServiceLocator.getService(IThemeManager.class);
                // The swap is tried only when the theme manager has finished loading; otherwise
                // nothing is changed here.
                if (themeManager.getReadyState() == ILazyLoader.ReadyState.Ready) {

                    try {
                        ITheme currentTheme = themeManager.getCurrentTheme();
                        // Example: the current theme is the preferred id at version 1.0 and the
                        // library now has 1.1. Since 1.0 < 1.1, the 1.1 theme is loaded and set as
                        // current.
                        if (currentTheme != null && 
                            preferredTheme.equals(currentTheme.getId()) && 
                            currentTheme.getVersion() < installedVersion) {
                            // the theme already loaded is old, should swap new one in.
                            currentTheme = library.getTheme(preferredTheme);
                            if (currentTheme != null) {
                                themeManager.setCurrentTheme(currentTheme);
                            }
                        }
                    } catch (InvalidStateException e) {
                        // An InvalidStateException is logged, and the load still completes without
                        // an error.
                        Logger.log(Logger.LogLevel.ERROR, e);
                    }
                }
            }
        }

        setLoadComplete(null);
    }

    /**
     * Reads location, id and version from one manifest entry. UUID.fromString throws on a missing
     * or malformed id, which aborts the whole lazyLoad through its catch.
     */
    private void extractTheme(JSONObject themeDefinition,
                              AssetManager mgr,
                              IThemeLibrary library)
    {
        String assetLocation = themeDefinition.optString("location");
        UUID id = UUID.fromString(themeDefinition.optString("id"));
        double version = themeDefinition.optDouble("version");
        Logger.d("extracting theme %s version %s from %s", id, version, assetLocation);

        // check if this is an update and we have newer version already extracted
        Double installed = library.getInstalledVersion(id);
        // Equal versions also skip. Example: installed 2.0 with bundled 2.0 copies nothing, while
        // bundled 2.1 is copied.
        if (installed != null && installed >= version) {
            Logger.d("installed version is higher, no extract needed");
            return ;
        }

        File target = ThemeLibrary.getThemeLocalFile(id, version);
        File newTheme = copyTheme(mgr, assetLocation, target);
        if (newTheme != null) {
            Logger.d("theme extracted to %s", newTheme);
            // Only a successful copy is registered with the library and added to the random-choice
            // pool.
            library.registerTheme(id, version, newTheme);
            // allow this theme to be selected if no other themes were found
            mExtractedThemes.add(id);
        }
    }

    /**
     * Copies the asset in 1024-byte chunks until read returns 0 or -1. Any exception yields null
     * instead of the file, which tells extractTheme not to register it.
     */
    private File copyTheme(AssetManager am, String assetLocation, File outLocation) {
        try {
            InputStream in = am.open(assetLocation);
            FileOutputStream f = new FileOutputStream(outLocation);

            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = in.read(buffer)) > 0) {
                f.write(buffer, 0, len1);
            }
            f.close();
        }
        catch (Exception ex) {
            outLocation = null;
        }

        return outLocation;
    }
}
