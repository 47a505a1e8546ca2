/*
 * Holds one track's id, title, artist and album names; subclasses supply the album art image.
 */
package com.zalnovio.locker.components.media;

import android.graphics.drawable.Drawable;

public abstract class TrackInfo
{
	public long id;
	public String track;
	public String artist;
	public String album;
	public abstract Drawable getAlbumArt();
}
