/*
 * Cycles through the images in the "images" argument and shows each one for its own duration. The
 * first getBackground call that yields an image starts a self-rescheduling timer, and each tick
 * notifies listeners. Images are decoded lazily and cached per index. When the shared
 * animate_background preference is off, the chain stops, and a later change of that preference
 * restarts it. dispose cancels the pending tick and unregisters the preference listener.
 */
package com.zalnovio.locker.ui.backgrounds;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IScheduler;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidingBackgrounds extends BackgroundProvider implements
IOnPreferenceChangedListener, IDisposable {

    public static final String ANIMATE_BACKGROUND = "animate_background";
    IPreferencesManager preferencesManager = ServiceLocator
            .getService(IPreferencesManager.class);
    private final IScheduler scheduler = ServiceLocator
            .getService(IScheduler.class);
    /**
     * Index of the image the next getBackground returns; it only grows and is taken modulo the
     * array length when read.
     */
    private int currentPos = 0;
    /**
     * Set by the first getBackground that yields a drawable, so only one scheduling chain is ever
     * started from there.
     */
    private boolean mScheduled;
    Drawable[] images;
    JSONObject[] imageDefinitions;
    /**
     * True only after scheduling stopped because animation was off; onChange checks it so it
     * restarts a stopped chain rather than starting a second one beside a running chain.
     */
    private boolean notChanging = false;
    boolean disposed;
    UUID lastSchedule;
    private long[] durations;

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        JSONArray imageArray = getArgs().optJSONArray("images");
        if (imageArray != null) {
            images = new Drawable[imageArray.length()];
            imageDefinitions = new JSONObject[imageArray.length()];
            durations = new long[imageArray.length()];
            for (int i = 0; i < imageArray.length(); ++i) {
                JSONObject image = imageArray.optJSONObject(i);
                // An image stays on screen for 5000 ms unless its entry gives its own duration.
                durations[i] = image.optLong("duration", 5000);
                imageDefinitions[i] = image;
            }
        }
        getManager().getEventManager().addEvent(IOnPreferenceChangedListener.class,
                this, -1);
    }

    @Override
    public void onChange(IPreferencesManager.Level level, String key) {
        if (!disposed
                && level == IPreferencesManager.Level.SHARED
                && ANIMATE_BACKGROUND.equals(key)
                && notChanging
                && isAnimationSupported()) {
            notChanging = false;
            scheduleNextFrame();
        }
    }

    /**
     * Decodes image idx on first use and stores it in images; a null result is not stored, so the
     * next call tries the decode again.
     */
    Drawable getDrawable(int idx) {
        Drawable mDrawable = images[idx];
        if (mDrawable == null) {
            mDrawable = images[idx] = ImageUtils.createBitmap(getContext(),
                    imageDefinitions[idx], getTheme());
        }
        return mDrawable;
    }

    @Override
    public Drawable getBackground() {
        Drawable mDrawable = getDrawable(currentPos % images.length);
        // Scheduling starts only once a drawable exists, so a failed decode does not start
        // cycling.
        if (mDrawable != null && !mScheduled) {
            mScheduled = true;
            scheduleNextFrame();
        }
        return mDrawable;
    }

    protected boolean isAnimationSupported() {
        return preferencesManager.getBooleanSetting(
                IPreferencesManager.Level.SHARED, ANIMATE_BACKGROUND, true);
    }

    private void scheduleNextFrame() {
        if (!disposed) {
            if (!isAnimationSupported()) {
                notChanging = true;
            } else {
                // Post-increment: with durations {3000, 5000} and currentPos 0, the wait is 3000
                // ms and currentPos becomes 1, so image 0, already shown, stays for 3000 ms and
                // the tick then exposes image 1.
                this.lastSchedule = scheduler.schedule(IScheduler.Level.General, durations[currentPos++ % durations.length], null,
                        "SlidingBackgrounds.scheduleNextFrame", new ICallback<Object, Exception>() {

                            @Override
                            public void callback(Object value) {
                                // Listeners are notified before rescheduling. While they run,
                                // currentPos has moved on only once; calling scheduleNextFrame
                                // first would advance it again and skip an image.
                                SlidingBackgrounds.this.onBackgroundChanged();
                                SlidingBackgrounds.this.scheduleNextFrame();

                            }

                            @Override
                            public void error(Exception exception) {

                            }

                        });
            }
        }
    }

    @Override
    public void dispose() {
        // Set before cancelling, so a tick already running sees it and schedules no further frame.
        disposed = true;
        if (this.lastSchedule != null) {
            scheduler.cancel(this.lastSchedule);
        }
        getManager().getEventManager().removeEvent(IOnPreferenceChangedListener.class, this);
    }

}
