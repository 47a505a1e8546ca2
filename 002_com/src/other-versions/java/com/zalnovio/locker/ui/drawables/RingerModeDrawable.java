/*
 * Shows one image per ringer mode through a level-list drawable. On init it builds the drawable
 * with an image for each ringer mode plus an "emptyImage" at level -1, registers for ringer mode
 * events, and sets the level to the current mode. Each later mode change updates the level until
 * dispose removes the listener.
 */
package com.zalnovio.locker.ui.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.media.AudioManager;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.events.IOnRingerModeChangedListener;
import com.zalnovio.locker.ui.IDrawableProvider;
import com.zalnovio.locker.ui.widgets.IDisposable;
import com.zalnovio.locker.utils.ImageUtils;

public class RingerModeDrawable extends Initializable
		implements IOnRingerModeChangedListener, IDrawableProvider, IDisposable {
	private LevelListDrawable levelDrawable;
	
	/**
	 * Relies on onInitComplete having built levelDrawable first.
	 */
	@Override
	public void onModeChanged(int mode) {
		// setLevel returns true only when the level changed the shown drawable, so the redraw
		// happens only then.
		if(levelDrawable.setLevel(mode)) {
			levelDrawable.invalidateSelf();
		}
	}

	@Override
	protected void onInitComplete() {
		super.onInitComplete();
		
		// The null check keeps a repeated init from rebuilding the drawable or registering the
		// listener twice.
		if(levelDrawable == null) {
			levelDrawable = new LevelListDrawable();
			levelDrawable.addLevel(-1, -1, ImageUtils.createBitmap(getContext(), getArgs().optJSONObject("emptyImage"), getTheme()));			
			levelDrawable.addLevel(AudioManager.RINGER_MODE_NORMAL, 
					AudioManager.RINGER_MODE_NORMAL, 
					ImageUtils.createBitmap(getContext(), getArgs().optJSONObject("normalImage"), getTheme()));
			levelDrawable.addLevel(AudioManager.RINGER_MODE_VIBRATE, 
					AudioManager.RINGER_MODE_VIBRATE, 
					ImageUtils.createBitmap(getContext(), getArgs().optJSONObject("vibrateImage"), getTheme()));
			levelDrawable.addLevel(AudioManager.RINGER_MODE_SILENT, 
					AudioManager.RINGER_MODE_SILENT, 
					ImageUtils.createBitmap(getContext(), getArgs().optJSONObject("silentImage"), getTheme()));
			// Registering before reading the current mode keeps the level in step with later
			// changes.
			getManager().getEventManager().addOnRingerModeListener(this, -1);
			int ringerMode = ((AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
			levelDrawable.setLevel(ringerMode);
		}
	}

	@Override
	public Drawable getDrawable() {
		return levelDrawable;
	}

	@Override
	public void dispose() {
		// Only the listener is removed; the drawable stays usable at its last level.
		getManager().getEventManager().removeOnRingerModeListener(this);
	}
}
