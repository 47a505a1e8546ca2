/*
 * Cycles through a list of background images, each shown for its own duration, loading each
 * drawable on first use and caching it. The first successful getBackground call starts a chain of
 * scheduled frames, and each scheduling step advances the index that the next getBackground call
 * reads. When the shared "animate_background" preference turns animation off, the next frame is
 * deferred and onChange resumes it once the setting is on again.
 */
package com.zalnovio.locker.ui.backgrounds;

import android.graphics.drawable.Drawable;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IScheduler;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPreferencesManager.Level;
import com.zalnovio.locker.manager.events.IOnPreferenceChangedListener;
import com.zalnovio.locker.ui.widgets.IDisposable;
import com.zalnovio.locker.utils.ImageUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidingBackgrounds extends BackgroundProvider implements
		IOnPreferenceChangedListener, IDisposable {

	public static final String ANIMATE_BACKGROUND = "animate_background";

	private IPreferencesManager preferences = (IPreferencesManager) ServiceLocator
			.getService(IPreferencesManager.class);
	private boolean disposed;
	private final IScheduler scheduler = (IScheduler) ServiceLocator
			.getService(IScheduler.class);
	private Drawable[] drawables;
	private JSONObject[] imageDefinitions;
	private UUID scheduledTask;
	private long[] durations;
	private int currentIndex = 0;
	private boolean pendingAnimation = false;
	private boolean started;

	protected void onInitComplete() {
		super.onInitComplete();
		JSONArray images = getArgs().optJSONArray("images");
		if (images != null) {
			drawables = new Drawable[images.length()];
			imageDefinitions = new JSONObject[images.length()];
			durations = new long[images.length()];
			for (int i = 0; i < images.length(); i++) {
				JSONObject imageDef = images.optJSONObject(i);
				// Each image may set its own "duration"; 5000 is used otherwise.
				durations[i] = imageDef.optLong("duration", 5000L);
				imageDefinitions[i] = imageDef;
			}
		}
		getManager().getEventManager().addOnPreferenceChangedListener(this, -1);
	}

	@Override
	public void onChange(Level level, String key) {
		if (!disposed && level == Level.SHARED && ANIMATE_BACKGROUND.equals(key)) {
			// Resumes only a frame that scheduleNextFrame deferred, so turning the setting on
			// while a timer is already running adds no second timer.
			if (pendingAnimation && isAnimationSupported()) {
				pendingAnimation = false;
				scheduleNextFrame();
			}
		}

	}

	@Override
	public Drawable getBackground() {
		int index = currentIndex % drawables.length;
		Drawable result = drawables[index];
		if (result == null) {
			drawables[index] = result = ImageUtils.createBitmap(getContext(),
					imageDefinitions[index], getTheme());
		}
		// started ensures only the first loaded image begins the schedule.
		if (result != null && !started) {
			started = true;
			scheduleNextFrame();
		}
		return result;
	}

	protected boolean isAnimationSupported() {
        return preferences.getBooleanSetting(Level.SHARED, ANIMATE_BACKGROUND, true);
    }

	final void scheduleNextFrame() {
		if (!disposed) {
			if (!isAnimationSupported()) {
				pendingAnimation = true;
			} else {

				// Uses the current image's duration, then advances the index: with three images
				// and index 0, it waits durations[0] and leaves index 1, so the next getBackground
				// returns the second image.
				scheduledTask = scheduler.schedule(IScheduler.Level.General,
						durations[currentIndex++ % durations.length], null,
						new ScheduledAnimationTask(this));
			}
		}
	}

	@Override
	public void dispose() {
		// Set first so any later scheduleNextFrame or onChange call does nothing.
		disposed = true;
		if (scheduledTask != null) {
			scheduler.cancel(scheduledTask);
		}
		getManager().getEventManager().removeOnPreferenceChangedListener(this);
	}

}
