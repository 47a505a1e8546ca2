package com.zalnovio.locker.manager.media;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A track announced by the music player; its album art is read through the MediaManager.
 */
class MediaTrack extends TrackInfo {
	private final MediaManager manager;
	long albumId = -1;

	MediaTrack(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public Drawable getAlbumArt() {
		Bitmap art = albumId < 0 ? null : manager.getAlbumart(albumId);
		return art == null ? null : new BitmapDrawable(art);
	}
}
