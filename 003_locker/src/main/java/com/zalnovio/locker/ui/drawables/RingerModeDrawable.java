/*
 * Shows the current ringer mode through a LevelListDrawable that holds one image per mode plus an
 * empty image at level -1. Once initialization completes, the container is filled from the image
 * arguments, this object subscribes to ringer-mode change events, and the level is set from the
 * audio manager's current mode. Each later change event sets the level again, and dispose
 * unsubscribes. getDrawable returns null until initialization has completed.
 */
package com.zalnovio.locker.ui.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.media.AudioManager;

import com.zalnovio.locker.IDisposable;
import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.components.IContextProvider;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.events.IOnRingerModeChangedListener;
import com.zalnovio.locker.ui.IDrawableProvider;
import com.zalnovio.locker.utils.ImageUtils;

/**
 * Provides drawable which indicates current ringer mode.
 */
public class RingerModeDrawable extends Initializable implements IDrawableProvider, IOnRingerModeChangedListener, IDisposable {

	LevelListDrawable container;
	AudioManager audioManager;

	void initContainer(RingerModeDrawable owner) {
		// The null check keeps the images from being built and the listener from being registered
		// a second time.
		if (container == null) {
			container = new LevelListDrawable();
			
			// Level -1 holds "emptyImage"; each ringer mode constant maps to its own image.
			container.addLevel(-1, -1,
			    ImageUtils.createBitmap(owner.getContext(), owner.getArgs().optJSONObject("emptyImage"), owner.getTheme()));
			
			container.addLevel(AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_NORMAL,
			    ImageUtils.createBitmap(owner.getContext(), owner.getArgs().optJSONObject("normalImage"), owner.getTheme()));

			container.addLevel(AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_VIBRATE,
			    ImageUtils.createBitmap(owner.getContext(), owner.getArgs().optJSONObject("vibrateImage"), owner.getTheme()));

			container.addLevel(AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_SILENT,
			    ImageUtils.createBitmap(owner.getContext(), owner.getArgs().optJSONObject("silentImage"), owner.getTheme()));
			
			
			audioManager = (AudioManager) ServiceLocator.getService(IContextProvider.class).getContext().getSystemService(Context.AUDIO_SERVICE);
			getManager().getEventManager().addEvent(IOnRingerModeChangedListener.class, this, -1);
			// Sets the starting level, because no change event arrives for the mode that is
			// already active.
			setLevel(audioManager.getRingerMode());
		}
	}

	private void setLevel(int value) {
		// Redraws only when setLevel reports a change, so repeating the same mode does nothing.
		if (container.setLevel(value)) {
			container.invalidateSelf();
		}
	}
	
	public void onModeChanged() {
		setLevel(audioManager.getRingerMode());
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		initContainer(this);
	}

	public Drawable getDrawable() {
		return container;
	}

	public void dispose() {
		getManager().getEventManager().removeEvent(IOnRingerModeChangedListener.class, this);
	}

}
