/*
 * Supplies a single background. It uses the theme image from the "image" argument, or, when
 * "allowCustom" is set and the shared backgroundSource preference differs from the first
 * BG_SOURCES entry, a user image file. The saved custom file is tried first, then the temporary
 * file from SelectBackgroundAction. Failures fall back to the theme image, and null is returned
 * when no theme image is defined. A change of backgroundSource at any level notifies the
 * background-changed listeners.
 */
package com.zalnovio.locker.ui.backgrounds;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.Logger;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.actions.SelectBackgroundAction;
import com.zalnovio.locker.components.downloaders.CachableDownloader;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.utils.ImageUtils;

import java.io.File;

import org.json.JSONObject;

public class StaticBackground extends BackgroundProvider implements IDisposable, IOnPreferenceChangedListener {

    static final String CATEGORY = "backgrounds";
    private static final String CUSTOM_BACKGROUND_FILE = "CustomBackground.jpg";

    @Override
    protected void onInitComplete() {
        // Registers with the event manager from ServiceLocator; dispose removes it from that same
        // manager.
        ServiceLocator.getService(IEventManager.class).addEvent(IOnPreferenceChangedListener.class, this, -1);
    }

    @Override
    public Drawable getBackground() {
        // Preference to use default static background or custom one.
        IPreferencesManager prefManager = ServiceLocator.getService(IPreferencesManager.class);
        String bgSource = prefManager.getStringSetting(IPreferencesManager.Level.SHARED,
                "backgroundSource", SelectBackgroundAction.BG_SOURCES[0]);

        // If this provider does not allow custom images, then just use the theme background
        final boolean allowCustom = getArgs().optBoolean("allowCustom", false);
        JSONObject image = getArgs().optJSONObject("image");

        if (allowCustom && !bgSource.equals(SelectBackgroundAction.BG_SOURCES[0])) { // If custom allowed and user selected custom
            Drawable res = null;
            int attempt = 0;
            try {
                // First, try to use the actual custom background that is saved when we do the copy
                File customBackground = getCustomBackgroundFile();
                if (customBackground != null && customBackground.exists()) {
                    // The file is decoded by path on every call; nothing is cached between calls.
                    res = new BitmapDrawable(getContext().getResources(), customBackground.getAbsolutePath());
                } else { // If it does not exist, use the temp file as it probably is still being cropped/copied
                    customBackground = SelectBackgroundAction.getTempCustomBackgroundFile();
                    if (customBackground != null && customBackground.exists()) {
                        res = new BitmapDrawable(getContext().getResources(), customBackground.getAbsolutePath());
                    }
                }
                // When neither file exists, control falls through to the theme image below.
                if (res != null) {
                    return res;
                }
            } catch (Exception e) {
                // An Exception is only logged, and control continues to the theme-image fallback
                // after the try block.
                Logger.log(Logger.LogLevel.WARNING, e.toString());
            } catch (Throwable e) {
                // Throwables that are not Exceptions, such as errors raised while decoding, return
                // the theme image when one is defined, because attempt is still 0; otherwise they
                // are rethrown.
                if (attempt == 0) {
                    Logger.log(Logger.LogLevel.WARNING, "Unable to use custom background, using theme background");
                    if (image != null) {
                        return ImageUtils.createBitmap(getContext(), image, getTheme());
                    }
                }
                throw e;
            }
            if (attempt == 0) {
                Logger.log(Logger.LogLevel.WARNING, "Unable to use custom background, using theme background");
            }
        }
        // Fall back to the theme background, if one is defined
        if (image != null) {
            return ImageUtils.createBitmap(getContext(), image, getTheme());
        }
        return null;
    }

    public static File getCustomBackgroundFile() {
        // Makes sure the backgrounds category directory exists before naming the file inside it;
        // the file itself is not created here.
        File f = CachableDownloader.getRootDir(CATEGORY);
        f.mkdirs();
        return new File(f, CUSTOM_BACKGROUND_FILE);
    }

    @Override
    public void onChange(IPreferencesManager.Level level, String key) {
        // The level is ignored, so a backgroundSource change at any level triggers the
        // notification.
        if (key.equals("backgroundSource")) {
            onBackgroundChanged();
        }
    }

    @Override
    public void dispose() {
        ServiceLocator.getService(IEventManager.class).removeEvent(IOnPreferenceChangedListener.class, this);
    }

}
