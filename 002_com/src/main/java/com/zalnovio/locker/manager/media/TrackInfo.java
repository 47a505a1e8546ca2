/*
 * Mutable track metadata; each subclass decides how the album art Drawable is produced.
 */
package com.zalnovio.locker.manager.media;

import android.graphics.drawable.Drawable;

public abstract class TrackInfo {
	public long id;
	public String track;
	public String album;
	public String artist;
	public abstract Drawable getAlbumArt();
}
