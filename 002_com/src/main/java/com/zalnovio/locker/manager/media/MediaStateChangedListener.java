/*
 * Callback that receives the current track and whether playback is running.
 */
package com.zalnovio.locker.manager.media;

public interface MediaStateChangedListener {
	public void stateChanges(TrackInfo trackInfo, boolean playing);
}
